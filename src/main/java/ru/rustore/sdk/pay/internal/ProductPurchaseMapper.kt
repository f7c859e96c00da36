/*
 * Turns a server purchase answer into the ProductPurchase the pay screens use, copying the
 * purchase's fields and picking the details type from the product type.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.ProductType

internal object ProductPurchaseMapper {
    fun map(dto: ProductPurchaseDto): ProductPurchase = with(dto.purchase) {
        ProductPurchase(
            purchaseId = purchaseId,
            invoiceId = invoiceId,
            orderId = orderId,
            productId = productId,
            purchaseType = purchaseType,
            productType = productType,
            sandbox = sandbox,
            details = when (productType) {
                // Only consumables keep the quantity; subscriptions and every other product type
                // get details with just the answer's icon and title.
                ProductType.CONSUMABLE_PRODUCT -> ConsumableDetails(quantity, dto.icon, dto.title)
                ProductType.SUBSCRIPTION -> PurchaseDetails.Subscription(dto.icon, dto.title)
                else -> PurchaseDetails.ProductDetails(dto.icon, dto.title)
            },
            purchaseStatus = status,
        )
    }
}
