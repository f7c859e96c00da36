package ru.jalnotro.sdk.analytics

/**
 * Only session_id is sent; both event ids are fixed for this type.
 */
data class PaymentCancel(
    val sessionId: String
) : RawAnalyticsEvent(
    yandexId = "rejected",
    metrikaId = "neuspeshnaya_pokupka",
    params = mapOf("session_id" to sessionId)
)
