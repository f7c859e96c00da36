package ru.jalnotro.sdk.model

/**
 * productType: 0 for a product, 1 for a subscription.
 */
interface MarketItem {
    val guid: String
    val cost: Cost
    val promotion: Promotion?
    val productType: Int
}
