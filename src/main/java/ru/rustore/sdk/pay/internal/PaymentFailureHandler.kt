package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId

internal class PaymentFailureHandler(
    private val onResult: (CouponState) -> Unit,
    private val resultArgument: CouponState.CouponStateLoaded,
    private val onDismiss: (DiscountError) -> Unit,
    private val errorReporter: DiscountSelectionReducer,
    private val invoiceId: InvoiceId,
    private val failure: CouponError
) : (Throwable) -> Unit
{
    // Order matters: the loaded coupon state is delivered before the error event, and the
    // error is tracked last.
    override fun invoke(error: Throwable) {
        onResult(resultArgument)
        onDismiss(failure)
        // The message may be null and is passed as is.
        errorReporter.analytics.trackError(PaymentSource.APPLICATION, invoiceId, error.message)
    }

}
