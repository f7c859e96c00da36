/*
 * Immutable SDK settings assembled through the nested Builder: create it with an application id,
 * chain setters, then call build().
 */
package ru.jalnotro.sdk.model

/**
 * The private constructor means instances come only from Builder.build().
 */
class SdkApiOptions private constructor(
    val environment: SdkApiEnvironment,
    val applicationId: String,
    val withLogs: Boolean,
    val enableAnalytics: Boolean
) {
    class Builder(private val applicationId: String) {
        /**
         * Defaults are logs off, the release environment and analytics on; each stays as is if its
         * setter is never called.
         */
        private var withLogs: Boolean = false
        private var environment: SdkApiEnvironment = SdkApiEnvironment.RELEASE
        private var enableAnalytics: Boolean = true

        /**
         * Each call makes a new options object from the Builder's current values, so later setter
         * calls don't change objects already built.
         */
        fun build() : SdkApiOptions {
            return SdkApiOptions(environment, applicationId, withLogs, enableAnalytics)
        }

        /**
         * Не рекомендуется использовать все окружения кроме релизного
         */
        @Deprecated("Необходимо всегда использовать SdkApiEnvironment.RELEASE")
        fun environment(environment: SdkApiEnvironment) : Builder {
            this.environment = environment
            return this
        }

        /**
         * Включить/выключить аналитику
         */
        fun setAnalyticsEnable(isEnable: Boolean): Builder {
            this.enableAnalytics = isEnable
            return this
        }

        /**
         * Включить/выключить логи
         */
        fun setLogsUsing(withLogs: Boolean) : Builder {
            this.withLogs = withLogs
            return this
        }
    }
}
