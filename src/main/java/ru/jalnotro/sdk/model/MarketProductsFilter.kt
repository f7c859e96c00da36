/*
 * Limits a product query to the given IDs; the list defaults to empty.
 */
package ru.jalnotro.sdk.model

data class MarketProductsFilter(
        val productIds: Collection<String> = emptyList()
)
