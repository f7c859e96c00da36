package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId

/**
 * A failed discount request in the selected state: the screen goes back to [executor], the failure
 * is emitted, then tracked under [info] and [invoiceId].
 */
internal class SelectedPaymentErrorHandler(
    private val viewStateUpdater: (CouponState) -> Unit,
    private val executor: CouponState.CouponStateSelected,
    private val executor2: (DiscountError) -> Unit,
    private val viewEventEmitter: DiscountSelectionReducer,
    private val info: PaymentSource,
    private val invoiceId: InvoiceId,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        viewStateUpdater(executor)
        executor2(DiscountErrorNone)
        viewEventEmitter.analytics.trackError(info, invoiceId, error.message)
    }
}
