/*
 * Passes each error it receives, unchanged, to the wrapped error callback.
 */
package ru.rustore.sdk.pay.internal

internal class ErrorForwarder(
    private val onError: ErrorCallback,
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        onError(it)
    }
}
