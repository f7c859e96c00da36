/*
 * Two-value choice between the release and debug environments.
 */
package ru.jalnotro.sdk.model

enum class SdkApiEnvironment {
    RELEASE,
    DEBUG
}
