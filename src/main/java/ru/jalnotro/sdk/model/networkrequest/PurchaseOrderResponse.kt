/*
 * Has the same three Gson-mapped fields as PurchaseOrder, with is_test again false unless set.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

data class PurchaseOrderResponse(
    @SerializedName("id") val id: String,
    @SerializedName("token") val token: String,
    @SerializedName("is_test") val isTest: Boolean = false,
)
