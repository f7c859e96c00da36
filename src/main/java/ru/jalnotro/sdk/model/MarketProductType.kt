package ru.jalnotro.sdk.model

/**
 * Stored by name in Room, so the names must not change.
 */
enum class MarketProductType {
    ONE_TIME_PURCHASE,
    REPEATABLE_PURCHASE,
    SUBSCRIPTION
}
