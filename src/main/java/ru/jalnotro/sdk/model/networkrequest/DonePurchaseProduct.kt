/*
 * Public Gson model of a purchased product; JSON "id" fills guid, and "custom_id" fills id.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

data class DonePurchaseProduct(
    @SerializedName("id")
    val guid: String,
    @SerializedName("custom_id")
    val id: String,
    @SerializedName("name")
    val name: String
)
