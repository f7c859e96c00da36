/*
 * Callback that writes each new coupon state into the view model's state.
 */
package ru.rustore.sdk.pay.internal

internal class ViewStateUpdater(
    private val viewModel: CouponViewModel
) : Function1<CouponState, Unit> {
    override fun invoke(state: CouponState) {
        viewModel.state.value = state
    }
}
