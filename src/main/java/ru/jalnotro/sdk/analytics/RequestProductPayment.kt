/*
 * Product payment request event carrying product_id and price; its null action means
 * YandexMetricaAnalyticsSystem skips it.
 */
package ru.jalnotro.sdk.analytics

import ru.jalnotro.sdk.model.MarketProduct

internal data class RequestProductPayment(
    val product: MarketProduct
) : RawAnalyticsEvent(
    eventAction = null,
    eventLabel = "request_product_payment",
    mapOf(
        "product_id" to product.id,
        "price" to product.cost.value
    )
)
