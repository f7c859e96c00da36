/*
 * Analytics event for a failed payment, with no action, carrying the session ID and error body.
 */
package ru.jalnotro.sdk.analytics

internal data class PaymentError(
    val errorBody: String,
    val sessionId: String
) : RawAnalyticsEvent(
    eventAction = null,
    eventLabel = "payment_error",
    params = mapOf("session_id" to sessionId, "error_body" to errorBody)
)
