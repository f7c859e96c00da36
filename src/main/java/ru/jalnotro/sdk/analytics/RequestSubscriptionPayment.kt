/*
 * Subscription payment request event that stores the subscription id under product_id; its null
 * action means YandexMetricaAnalyticsSystem skips it.
 */
package ru.jalnotro.sdk.analytics

import ru.jalnotro.sdk.model.MarketSubscription

internal data class RequestSubscriptionPayment(
    val subscription: MarketSubscription
) : RawAnalyticsEvent(
    eventAction = null,
    eventLabel = "request_subscription_payment",
    mapOf(
        "product_id" to subscription.id,
        "price" to subscription.cost.value
    )
)
