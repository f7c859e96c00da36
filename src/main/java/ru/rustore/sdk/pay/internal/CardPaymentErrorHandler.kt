/*
 * Reports any card payment failure to the listener with one fixed message.
 */
package ru.rustore.sdk.pay.internal

internal class CardPaymentErrorHandler(private val errorHandler: CardPaymentErrorListener) : (Unit) -> Unit {

    override fun invoke(p1: Unit) {
        errorHandler.onError("Error occurred during payment by card")
    }
}
