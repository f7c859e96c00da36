/*
 * Turns one purchase JSON object into the public Purchase model; PurchaseMapper2 calls it for each
 * purchase-list item.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject
import ru.rustore.sdk.pay.model.ApplicationPurchaseStatus
import ru.rustore.sdk.pay.model.DeveloperPayload
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.OrderId
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseStatus
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.Purchase
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.Quantity
import ru.rustore.sdk.pay.model.SubscriptionPurchaseStatus

/**
 * Reads one purchase of the server's answer; its status set follows its product type.
 */
internal object PurchaseMapper : (JSONObject) -> Purchase {
    /**
     * A missing purchaseId, productId, invoiceId, productType or status makes getString throw
     * JSONException. purchaseType defaults to UNDEFINED, quantity to 1 and sandbox to false.
     */
    override fun invoke(json: JSONObject): Purchase {
        // valueOf throws IllegalArgumentException for an unknown product type name.
        val productType = ProductType.valueOf(json.getString("productType"))
        // The status is kept as a raw string until the product type decides which enum reads it.
        val status = json.getString("status")
        return Purchase(
            purchaseId = PurchaseId(json.getString("purchaseId")),
            productId = ProductId(json.getString("productId")),
            invoiceId = InvoiceId(json.getString("invoiceId")),
            orderId = json.optNullableString("orderId")?.let(::OrderId),
            purchaseType = PurchaseType.valueOf(json.optString("purchaseType", PurchaseType.UNDEFINED.name)),
            productType = productType,
            status = when (productType) {
                // Subscriptions parse the status with SubscriptionPurchaseStatus; consumable and
                // non-consumable products use ProductPurchaseStatus. A status name missing from
                // the chosen enum throws IllegalArgumentException.
                ProductType.SUBSCRIPTION -> SubscriptionPurchaseStatus.valueOf(status)
                else -> ProductPurchaseStatus.valueOf(status)
            },
            quantity = Quantity(json.optInt("quantity", 1)),
            developerPayload = json.optNullableString("developerPayload")?.let(::DeveloperPayload),
            sandbox = json.optBoolean("sandbox"),
        )
    }
}
