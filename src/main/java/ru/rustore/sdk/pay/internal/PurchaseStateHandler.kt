/*
 * Reports a purchase to analytics with its product id, its purchase id sent as the order id, and a
 * source resolved from the product type. A null purchase sends all three as null.
 */
package ru.rustore.sdk.pay.internal

internal class PurchaseStateHandler(
    private val owner: PaymentViewModel
) : Function1<ProductPurchase?, Unit> {

    override fun invoke(purchase: ProductPurchase?) {
        val productId = purchase?.productId
        val orderId = purchase?.purchaseId
        val purchaseType = purchase?.productType

        // The source is resolved only when a product type is present; otherwise it stays null.
        val source = if (purchaseType != null && purchase != null) {
            PaymentSourceResolver.resolve(purchaseType)
        } else {
            null
        }

        owner.serviceLocator.analytics.value.track(
            purchaseState = source,
            productId = productId,
            orderId = orderId
        )
    }
}
