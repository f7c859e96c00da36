/*
 * Applies a successful bonuses change to the coupon screen and reports it to analytics.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId

/** A bonuses selection the server took: the screen shows the bonuses as the server now holds them. */
internal class DiscountSelectionSuccessHandler(
    private val stateChangeCallback: ViewStateUpdater,
    private val currentCouponState: CouponState,
    private val interactor: DiscountSelectionInteractor,
    private val includeBonuses: Boolean,
    private val invoiceId: InvoiceId?,
    private val purchaseId: PurchaseId,
) : (Discount) -> Unit {
    override fun invoke(discount: Discount) {
        // Only the bonuses part changes. The coupon list stays as it was in the state captured
        // when the request started.
        val bonuses = interactor.bonusesStateMapper(discount.bonuses)
        // Idle and error states are passed back unchanged.
        stateChangeCallback(
            when (currentCouponState) {
                is CouponState.CouponStateLoaded -> currentCouponState.copy(bonusesSelectionState = bonuses)
                is CouponState.CouponStateSelected -> currentCouponState.copy(bonusesSelectionState = bonuses)
                is CouponState.CouponStateIdle, is CouponState.CouponStateError -> currentCouponState
            },
        )
        // The event name follows whether the request included bonuses, and the invoiceId parameter
        // may be null.
        interactor.analytics.track(
            if (includeBonuses) "paySheetBonuses.select" else "paySheetBonuses.unselect",
            mapOf("rustore_payment" to PaymentSource.APPLICATION.value, "invoiceId" to invoiceId?.value, "purchaseId" to purchaseId.value),
        )
    }
}
