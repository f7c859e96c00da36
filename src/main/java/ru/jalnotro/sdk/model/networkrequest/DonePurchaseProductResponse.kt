/*
 * Internal Gson counterpart of DonePurchaseProduct with the same key mapping: "id" fills guid and
 * "custom_id" fills id.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

internal data class DonePurchaseProductResponse(
    @SerializedName("id") val guid: String,
    @SerializedName("custom_id") val id: String,
    @SerializedName("name") val name: String
)
