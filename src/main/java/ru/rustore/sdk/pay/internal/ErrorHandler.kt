/*
 * Adapts an error callback to a function type and forwards each Throwable to onError unchanged.
 */
package ru.rustore.sdk.pay.internal

internal class ErrorHandler(
    val errorCallback: ErrorCallback,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        errorCallback.onError(error)
    }
}
