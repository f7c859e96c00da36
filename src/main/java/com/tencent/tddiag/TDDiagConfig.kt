package com.tencent.tddiag

import com.tencent.tddiag.protocol.DeviceInfoAdapter
import com.tencent.tddiag.protocol.LoggerAdapter
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * TDDiag 配置信息
 */
class TDDiagConfig {
    /**
     * appId, appKey and loggerAdapter stay uninitialized until set through the Builder, and
     * build() refuses to return without them.
     */
    lateinit var appId: String
        private set
    lateinit var appKey: String
        private set
    var appVersion: String? = null
        private set
    /**
     * Defaults to ENV_NORMAL. Unlike the other fields, its setter is public.
     */
    var environment: String = ENV_NORMAL
    lateinit var deviceInfoAdapter: DeviceInfoAdapter
        private set
    var importantLabels: Set<String>? = null
        private set
    lateinit var loggerAdapter: LoggerAdapter
        private set
    /**
     * Holds (maximum uploads, period in milliseconds). For example, 10 per 1 HOURS is stored as
     * (10, 3600000).
     */
    var countLimit: Pair<Long, Long>? = null
        private set
    /**
     * Holds (total, metered), with metered > 0 and total >= metered.
     */
    var trafficQuota: Pair<Long, Long>? = null
        private set

    companion object {
        /**
         * 正式环境
         */
        const val ENV_NORMAL = "https://normal.config.example/"
        /**
         * 测试环境
         */
        const val ENV_TEST = "https://test.config.example/"
        /**
         * 极速环境
         */
        const val ENV_PRO = "https://pro.config.example/"
        /**
         * 海外环境
         */
        const val ENV_OVERSEAS = "https://overseas.config.example/"
        /**
         * 远程测试环境
         */
        const val ENV_REMOTE_TEST = "http://remote-test.config.example/"
    }

    /**
     * TDDiag 配置信息构造器
     *
     * ```
     * val config = TDDiagConfig.Builder()
     *      .setAppId(your_app_id)
     *      .setAppKey(your_app_key)
     *      .setAppVersion(your_app_version)
     *      .setEnvironment(your_env)
     *      .setLoggerAdapter(your_logger)
     *      .build()
     * ```
     */
    class Builder {
        /**
         * Every setter mutates this one instance, and build() returns it as is. Setters called
         * after build() therefore change the config already handed out.
         */
        private val config = TDDiagConfig()

        /**
         * 设置应用id
         * @param appId [String] 应用id
         * @return [Builder]
         */
        fun setAppId(appId: String): Builder {
            config.appId = appId
            return this
        }

        /**
         * 设置应用 key
         * @param appKey [String] 应用 key
         * @return [Builder]
         */
        fun setAppKey(appKey: String): Builder {
            config.appKey = appKey
            return this
        }

        /**
         * 设置应用版本
         * @param appVersion [String] 应用版本
         * @return [Builder]
         */
        fun setAppVersion(appVersion: String): Builder {
            config.appVersion = appVersion
            return this
        }

        /**
         * 设置环境
         * @param env [String] host。以 https:// 或 http:// 开头，以 / 结尾
         * @return [Builder]
         * @see TDDiagConfig.ENV_PRO
         * @see TDDiagConfig.ENV_NORMAL
         * @see TDDiagConfig.ENV_TEST
         * @see TDDiagConfig.ENV_REMOTE_TEST
         */
        fun setEnvironment(env: String): Builder {
            check(Pattern.matches("https?://.+/", env))
            config.environment = env
            return this
        }

        /**
         * 设置 [LoggerAdapter]
         * @param loggerAdapter [LoggerAdapter] 日志库
         * @return [Builder]
         */
        fun setLoggerAdapter(loggerAdapter: LoggerAdapter): Builder {
            config.loggerAdapter = loggerAdapter
            return this
        }

        /**
         * 设置 [DeviceInfoAdapter]
         * @param deviceInfoAdapter [DeviceInfoAdapter] 设备信息
         * @return [Builder]
         */
        fun setDeviceInfoAdapter(deviceInfoAdapter: DeviceInfoAdapter): Builder {
            config.deviceInfoAdapter = deviceInfoAdapter
            return this
        }

        /**
         * 设置需要优先处理上报请求的关键 label（多个）。
         * @param labels [Array<out String>] 需要优先上报日志的 label
         * @return [Builder]
         */
        fun setImportantLabels(vararg labels: String): Builder {
            // Duplicate labels collapse into one. Calling with no labels stores an empty set, not
            // null.
            config.importantLabels = labels.toSet()
            return this
        }

        /**
         * 设置日志上传次数上限
         * @param limit [Long] 最大上传次数
         * @param period [Long] 周期
         * @param timeUnit [TimeUnit] 周期单位
         * @return [Builder]
         */
        fun setUploadCountLimit(limit: Long, period: Long, timeUnit: TimeUnit): Builder {
            // Zero or negative values throw IllegalStateException. toMillis saturates at
            // Long.MAX_VALUE instead of overflowing.
            check(limit > 0) { "expect limit > 0" }
            check(period > 0) { "expect period > 0" }

            config.countLimit = limit to timeUnit.toMillis(period)
            return this
        }

        /**
         * 设置日志上传的流量控制
         * @param total [Long] 最大流量
         * @param metered [Long] 计费流量
         * @return [Builder]
         */
        fun setTrafficQuota(total: Long, metered: Long): Builder {
            // Together these checks force total > 0. For example, (100, 30) is accepted and (30,
            // 100) is rejected.
            check(total >= metered) { "expect total >= metered" }
            check(metered > 0) { "expect metered > 0" }

            config.trafficQuota = total to metered
            return this
        }

        /**
         * 生成配置信息
         * @return [TDDiagConfig]
         */
        fun build(): TDDiagConfig {
            // A missing required field fails here with its name in the message.
            check(config::appId.isInitialized) { "appId must set" }
            check(config::appKey.isInitialized) { "appKey must set" }
            check(config::loggerAdapter.isInitialized) { "loggerAdapter must set" }

            // The default adapter is used only when none was supplied.
            if (!config::deviceInfoAdapter.isInitialized) {
                config.deviceInfoAdapter = DefaultDeviceInfoAdapter()
            }

            return config
        }
    }
}
