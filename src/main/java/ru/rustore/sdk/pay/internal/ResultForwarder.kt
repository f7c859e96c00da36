/*
 * Forwards a selected payment method to the pay sheet view model and ignores a null selection.
 */
package ru.rustore.sdk.pay.internal

internal class ResultForwarder(
    private val resultHandler: PaySheetViewModel,
) : (PaymentMethod?) -> Unit {

    override fun invoke(paymentMethod: PaymentMethod?) {
        paymentMethod?.let(resultHandler::onPaymentMethodSelected)
    }
}
