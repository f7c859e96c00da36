/*
 * One cursor-paged page of remote market products, bound from results, previous_cursor and
 * next_cursor.
 */
package ru.jalnotro.sdk.model

import com.google.gson.annotations.SerializedName

data class RemoteMarketProductsPage(
    @SerializedName("results")
    val results: List<RemoteMarketProduct>?,
    @SerializedName("previous_cursor")
    val prevCursor: String?,
    @SerializedName("next_cursor")
    val nextCursor: String?
)
