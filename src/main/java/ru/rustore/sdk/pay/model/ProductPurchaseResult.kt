/*
 * Serializable outcome of a product purchase: purchase, product and invoice ids, purchase and
 * product type, quantity and sandbox flag. Only orderId may be null.
 */
package ru.rustore.sdk.pay.model

import java.io.Serializable

data class ProductPurchaseResult(
    val orderId: OrderId?,
    val purchaseId: PurchaseId,
    val productId: ProductId,
    val invoiceId: InvoiceId,
    val purchaseType: PurchaseType,
    val productType: ProductType,
    val quantity: Quantity,
    val sandbox: Boolean,
) : Serializable {
    /**
     * The sandbox flag alone is wrapped in quotes, printing for example sandbox='true'.
     */
    override fun toString(): String = "ProductPurchaseResult(orderId=$orderId, purchaseId=$purchaseId, " +
        "productId=$productId, invoiceId=$invoiceId, purchaseType=$purchaseType, productType=$productType, " +
        "quantity=$quantity, sandbox='$sandbox')"
}
