/*
 * Zero-argument callback that forwards to the coupon view model's openOffer.
 */
package ru.rustore.sdk.pay.internal

internal class OpenOfferAction(
    private val viewModel: CouponViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.openOffer()
    }
}
