/*
 * Same JSON mapping as ActiveProduct: "id" goes to guid and "custom_id" to id.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

data class ActiveProductResponse(
    @SerializedName("id")
    val guid: String,

    @SerializedName("custom_id")
    val id: String,

    @SerializedName("name")
    val name: String
)
