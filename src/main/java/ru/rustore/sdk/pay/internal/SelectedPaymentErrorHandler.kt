package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId

/**
 * A failed discount request in the selected state: the screen goes back to [executor], [failure]
 * is emitted, then tracked under [info] and [invoiceId].
 */
internal class SelectedPaymentErrorHandler(
    private val viewStateUpdater: (CouponState) -> Unit,
    private val executor: CouponState.CouponStateSelected,
    private val executor2: (DiscountError) -> Unit,
    private val viewEventEmitter: DiscountSelectionReducer,
    private val info: PaymentSource,
    private val invoiceId: InvoiceId,
    private val failure: CouponError,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        viewStateUpdater(executor)
        executor2(failure)
        viewEventEmitter.analytics.trackError(info, invoiceId, error.message)
    }
}
