/*
 * Builds a JSON body from the purchase params, posts it to the purchases endpoint and reads the
 * answer's "body" object into a ProductPurchase. That ProductPurchase is then written to the
 * cached data source and emitted. The chain is subscribed on the IO dispatcher.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.OrderId
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.Quantity
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.doOnSuccess
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.subscribeOn

/**
 * Creates the purchase a pay screen is opened for, and caches it as the purchase being paid.
 */
internal class ProductPurchaseRepository(
    private val sessionManager: SessionManager,
    private val cachedDataSource: CachedDataSource,
) {

    /**
     * The type sent is the name of the model type that purchaseType wraps, so Default sends
     * ONE_STEP.
     */
    fun purchase(
        productPurchase: ProductPurchaseParams,
        purchaseType: PurchaseConstants.PurchaseType2,
        usePreInitializedPaySDK: Boolean,
    ): Single<ProductPurchase> {
        // Quantity is 1 when the params give none, and org.json drops the orderId key when its
        // value is null.
        val body = JSONObject()
            .put("productId", productPurchase.productId.value)
            .put("quantity", productPurchase.quantity?.value ?: 1)
            .put("orderId", productPurchase.orderId?.value)
            .put("purchaseType", purchaseType.purchaseType.name)
        // The answer must hold an object under "body"; if it is missing, JSONObject throws
        // JSONException inside map.
        return sessionManager.request(PaymentRequest.Json("api/v1/purchases", body.toString()))
            .map { response -> map(JSONObject(response.body).getJSONObject("body")) }
            .doOnSuccess { cachedDataSource.setProductPurchase(it) }
            .subscribeOn(Dispatchers.io)
    }

    /**
     * Reads a created purchase; purchaseStatus keeps its null default, and an empty or missing
     * orderId becomes null.
     */
    private fun map(json: JSONObject): ProductPurchase {
        // valueOf throws IllegalArgumentException for a product type name the enum lacks.
        val productType = ProductType.valueOf(json.getString("productType"))
        // optString gives an empty string when imageUrl is missing, so the icon can be an empty
        // Url.
        val icon = Url(json.optString("imageUrl"))
        // The title falls back to the product id when productTitle is missing, e.g.
        // {"productId":"coins_100"} with no title gives the title "coins_100"; getString throws
        // when productId is missing.
        val title = ProductTitle(json.optString("productTitle", json.getString("productId")))
        // purchaseType is UNDEFINED when the answer has none, and sandbox is false when it is
        // absent.
        return ProductPurchase(
            purchaseId = PurchaseId(json.getString("purchaseId")),
            invoiceId = InvoiceId(json.getString("invoiceId")),
            orderId = json.optString("orderId").takeIf { it.isNotEmpty() }?.let(::OrderId),
            productId = ProductId(json.getString("productId")),
            purchaseType = PurchaseType.valueOf(json.optString("purchaseType", PurchaseType.UNDEFINED.name)),
            productType = productType,
            sandbox = json.optBoolean("sandbox"),
            details = when (productType) {
                // Only subscriptions drop the quantity; every other type, non-consumables
                // included, gets ConsumableDetails with a quantity that defaults to 1.
                ProductType.SUBSCRIPTION -> PurchaseDetails.Subscription(icon, title)
                else -> ConsumableDetails(Quantity(json.optInt("quantity", 1)), icon, title)
            },
        )
    }
}
