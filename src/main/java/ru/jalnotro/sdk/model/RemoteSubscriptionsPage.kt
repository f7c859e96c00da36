/*
 * One cursor-paged page of raw subscriptions, shaped like the products page.
 */
package ru.jalnotro.sdk.model

import com.google.gson.annotations.SerializedName
import ru.jalnotro.sdk.model.networkrequest.RawSubscription

/**
 * Every field is nullable, so callers must handle a missing results list or cursor.
 */
data class RemoteSubscriptionsPage(
    @SerializedName("results")
    val results: List<RawSubscription>?,
    @SerializedName("previous_cursor")
    val prevCursor: String?,
    @SerializedName("next_cursor")
    val nextCursor: String?
)
