/*
 * Twin of ActivePurchase built from the Response types; its user params come from the
 * "custom_parameters" key and stay null when absent.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

data class ActivePurchaseResponse(
    @SerializedName("id")
    val token: String,

    @SerializedName("in_app")
    val product: ActiveProductResponse,

    @SerializedName("order")
    val order: PurchaseOrderResponse,

    @SerializedName("custom_parameters")
    val purchaseUserParams: PurchaseUserParamsResponse?
)
