/*
 * Parameters of a product purchase. Only productId is required, and every other field defaults to
 * null.
 */
package ru.rustore.sdk.pay.model

data class ProductPurchaseParams(
    val productId: ProductId,
    val quantity: Quantity? = null,
    val orderId: OrderId? = null,
    val developerPayload: DeveloperPayload? = null,
    val appUserId: AppUserId? = null,
    val appUserEmail: AppUserEmail? = null,
)
