/*
 * Routes each error to the coupon view model's product purchase error handler.
 */
package ru.rustore.sdk.pay.internal

internal class ProductPurchaseErrorReference2(
    private val receiver: CouponViewModel,
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        receiver.handleProductPurchaseError(error)
    }
}
