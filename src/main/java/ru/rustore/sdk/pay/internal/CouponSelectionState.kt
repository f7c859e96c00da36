/*
 * Models the coupon picker as one of five states: nothing to show, coupons that can or cannot be
 * picked, or a current selection that can or cannot be cancelled.
 */
package ru.rustore.sdk.pay.internal

internal sealed interface CouponSelectionState {

    object NoSelection : CouponSelectionState

    data class SelectionAvailable(
        val all: List<Coupon>
    ) : CouponSelectionState

    data class SelectionUnavailable(
        val all: List<Coupon>
    ) : CouponSelectionState

    data class CancellationAvailable(
        val all: List<Coupon>,
        val selectedCoupons: ArrayList<SelectedCoupon>,
    ) : CouponSelectionState

    data class CancellationUnavailable(
        val all: List<Coupon>,
        val selectedCoupons: ArrayList<SelectedCoupon>,
    ) : CouponSelectionState
}
