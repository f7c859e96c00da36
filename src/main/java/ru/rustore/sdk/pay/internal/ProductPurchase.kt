package ru.rustore.sdk.pay.internal

import java.io.Serializable
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.OrderId
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseStatus
import ru.rustore.sdk.pay.model.PurchaseType

/**
 * A created product purchase as the pay screens show it.
 */
internal data class ProductPurchase(
    val purchaseId: PurchaseId,
    val invoiceId: InvoiceId,
    val orderId: OrderId?,
    val productId: ProductId,
    val purchaseType: PurchaseType,
    val productType: ProductType,
    val sandbox: Boolean,
    val details: PurchaseDetails? = null,
    val purchaseStatus: PurchaseStatus? = null,
) : Serializable
