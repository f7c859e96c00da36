/*
 * Analytics event for a confirmed purchase, passing session ID, product GUID and price as params.
 */
package ru.jalnotro.sdk.analytics

internal data class PaymentSuccess(
    val sessionId: String,
    val productGuid: String,
    val price: Float
) : RawAnalyticsEvent(
    eventAction = "confirmed",
    eventLabel = "uspeshnaya_pokupka",
    params = mapOf("session_id" to sessionId, "product_id" to productGuid, "price" to price)
)
