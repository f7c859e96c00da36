/*
 * Serializable record of a purchase with its ids, types, status, quantity and sandbox flag. Only
 * orderId and developerPayload may be null.
 */
package ru.rustore.sdk.pay.model

import java.io.Serializable

data class Purchase(
    val purchaseId: PurchaseId,
    val productId: ProductId,
    val invoiceId: InvoiceId,
    val orderId: OrderId?,
    val purchaseType: PurchaseType,
    val productType: ProductType,
    val status: PurchaseStatus,
    val quantity: Quantity,
    val developerPayload: DeveloperPayload?,
    val sandbox: Boolean,
) : Serializable {
    /**
     * Lists all ten fields in declaration order, with sandbox quoted, for example sandbox='false'.
     */
    override fun toString(): String = "Purchase(purchaseId=$purchaseId, productId=$productId, " +
        "invoiceId=$invoiceId, orderId=$orderId, purchaseType=$purchaseType, productType=$productType, " +
        "status=$status, quantity=$quantity, developerPayload=$developerPayload, sandbox='$sandbox')"
}
