/*
 * One page of market products, with cursors to the neighbouring pages; results may be null.
 */
package ru.jalnotro.sdk.model

data class MarketProductsPage(
        val results: List<MarketProduct>?,
        val prevCursor: String?,
        val nextCursor: String?
)
