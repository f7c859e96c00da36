/*
 * Writes each received coupon state into the view model's state value.
 */
package ru.rustore.sdk.pay.internal

internal class PaymentStateUpdater(
    private val stateHolder: CouponViewModel,
) : (CouponState) -> Unit {

    override fun invoke(couponState: CouponState) {
        stateHolder.state.value = couponState
    }
}
