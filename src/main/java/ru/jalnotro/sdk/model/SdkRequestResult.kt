/*
 * Wraps a request outcome as either a Success value or an Error throwable.
 */
package ru.jalnotro.sdk.model

sealed class SdkRequestResult<T> {
    data class Success<T>(val value: T) : SdkRequestResult<T>()
    data class Error<T>(val error: Throwable) : SdkRequestResult<T>()
}
