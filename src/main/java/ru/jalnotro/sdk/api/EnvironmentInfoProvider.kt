/*
 * Read-only contract for the environment name, the debug flag, and the version code and name.
 */
package ru.jalnotro.sdk.api

internal interface EnvironmentInfoProvider {
    val environmentName: String
    val isDebug: Boolean
    val versionCode: Int
    val version: String
}
