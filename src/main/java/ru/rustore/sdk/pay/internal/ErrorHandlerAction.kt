/*
 * Adapts an ErrorHandler to a plain function taking a Throwable.
 */
package ru.rustore.sdk.pay.internal

internal class ErrorHandlerAction(
    private val errorHandler: ErrorHandler
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        errorHandler.invoke(error)
    }
}
