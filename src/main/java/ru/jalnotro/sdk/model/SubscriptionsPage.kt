/*
 * One page of subscriptions; the results and both cursors may be null.
 */
package ru.jalnotro.sdk.model

data class SubscriptionsPage(
    val results: List<MarketSubscription>?,
    val prevCursor: String?,
    val nextCursor: String?
)
