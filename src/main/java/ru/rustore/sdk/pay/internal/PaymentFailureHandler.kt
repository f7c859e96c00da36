package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId

internal class PaymentFailureHandler(
    private val onResult: (CouponState) -> Unit,
    private val resultArgument: CouponState.CouponStateLoaded,
    private val onDismiss: (PaymentStatus) -> Unit,
    private val errorReporter: DiscountSelectionReducer,
    private val invoiceId: InvoiceId
) : (Throwable) -> Unit
{
    // Order matters: the loaded coupon state is delivered before dismissing with FAILURE, and the
    // error is tracked last.
    override fun invoke(error: Throwable) {
        onResult(resultArgument)
        onDismiss(PaymentStatus.FAILURE)
        // The message may be null and is passed as is.
        errorReporter.analytics.trackError(ErrorSource.APPLICATION, invoiceId, error.message)
    }

}
