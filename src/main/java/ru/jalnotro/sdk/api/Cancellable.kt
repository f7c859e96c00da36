/*
 * Single-call handle, returned for example by UserIdProvider.getUserId, for cancelling that
 * request.
 */
package ru.jalnotro.sdk.api

interface Cancellable {
    fun cancel()
}
