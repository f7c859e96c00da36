/*
 * Callback contract that reports a client on success, a throwable on error, or a connect still in
 * progress.
 */
package ru.jalnotro.sdk.api

interface SdkApiClientCallback {
    fun success(client: SdkApiClient)

    fun error(throwable: Throwable)

    fun connectInProgress()
}
