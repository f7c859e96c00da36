/*
 * Pairs an order id with its token for Gson, marking test orders through is_test, which is false
 * by default.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

data class PurchaseOrder(
    @SerializedName("id") val id: String,
    @SerializedName("token") val token: String,
    @SerializedName("is_test") val isTest: Boolean = false,
)
