/*
 * Supplies fixed environment name and version values, deriving only the debug flag from the
 * options passed in.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.model.SdkApiEnvironment
import ru.jalnotro.sdk.model.SdkApiOptions

internal class EnvironmentInfoProviderImpl(private val options: SdkApiOptions) : EnvironmentInfoProvider {

    override val environmentName: String
        get() = "prod"

    /**
     * Any environment other than RELEASE counts as debug, so every non-release option makes this
     * true.
     */
    override val isDebug: Boolean
        get() = options.environment != SdkApiEnvironment.RELEASE

    override val versionCode: Int
        get() = 80001

    override val version: String
        get() = "0.8.0"

}
