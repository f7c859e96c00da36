/*
 * Turns a possibly absent product purchase into a cancelled purchase-process result that carries
 * its identifying fields.
 */
package ru.rustore.sdk.pay.internal

internal object BindingMapper2 : (ProductPurchase?) -> PurchaseOutcome.PurchaseProcessResult.ProcessCancelled {
    /**
     * A null input gives a result whose purchase ID, purchase type and product type are all null.
     */
    override fun invoke(productPurchase: ProductPurchase?) = PurchaseOutcome.PurchaseProcessResult.ProcessCancelled(
        purchaseId = productPurchase?.purchaseId,
        purchaseType = productPurchase?.purchaseType,
        productType = productPurchase?.productType,
    )
}
