/*
 * Keeps only a subscription's naming fields, mapping custom_id to id and the JSON id to guid, as
 * RawSubscription does.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

data class Subscription(
    @SerializedName("custom_id") val id: String,
    @SerializedName("id") val guid: String,
    @SerializedName("name") val name: String,
)
