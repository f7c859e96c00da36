package ru.rustore.sdk.pay.internal

/**
 * The coupon screen: nothing yet, the discount failed to load, or the coupons of [purchase] as the
 * server last gave them. [isUpdating] holds the screen while the discount is being loaded.
 */
internal sealed interface CouponState {

    object CouponStateIdle : CouponState

    data class CouponStateError(val error: Throwable) : CouponState

    data class CouponStateLoaded(
        val purchase: ProductPurchase,
        val couponListState: CouponListState,
        val bonusesSelectionState: BonusesSelectionState,
        val isUpdating: Boolean,
    ) : CouponState

    data class CouponStateSelected(
        val productPurchase: ProductPurchase,
        val couponListState: CouponListState,
        val bonusesSelectionState: BonusesSelectionState,
        val isUpdating: Boolean,
    ) : CouponState
}
