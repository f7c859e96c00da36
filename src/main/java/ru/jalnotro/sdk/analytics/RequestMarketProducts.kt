/*
 * Raw analytics event labelled request_market_products; its action is null.
 */
package ru.jalnotro.sdk.analytics

internal class RequestMarketProducts : RawAnalyticsEvent(
    eventAction = null,
    eventLabel = "request_market_products"
)
