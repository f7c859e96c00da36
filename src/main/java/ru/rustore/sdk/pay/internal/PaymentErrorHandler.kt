package ru.rustore.sdk.pay.internal

import kotlin.jvm.functions.Function1
import ru.rustore.sdk.pay.model.InvoiceId

internal class PaymentErrorHandler(
    private val failureHandler: ViewStateUpdater,
    private val failure: CouponState.CouponStateLoaded,
    private val loadingReporter: EmitErrorFunction,
    private val analytics: DiscountSelectionReducer,
    private val invoiceId: InvoiceId
) : Function1<Throwable, Unit> {

    /**
     * Restores the captured coupon state, emits DiscountErrorNone, then logs the error message
     * under this invoice.
     */
    override fun invoke(error: Throwable) {
        failureHandler.invoke(failure)
        loadingReporter.invoke(DiscountErrorNone)
        analytics.analytics.trackError(ErrorSource.APPLICATION, invoiceId, error.message)
    }
}
