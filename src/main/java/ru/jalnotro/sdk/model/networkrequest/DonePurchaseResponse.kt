/*
 * Gson model of a completed purchase: JSON "id" becomes token, "in_app" the product and
 * "confirmed_at" the acknowledged date.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Of these fields only purchaseUserParams is declared nullable.
 */
internal data class DonePurchaseResponse(
    @SerializedName("id")
    val token: String,
    @SerializedName("order")
    val order: PurchaseOrderResponse,
    @SerializedName("in_app")
    val product: DonePurchaseProductResponse,
    @SerializedName("confirmed_at")
    val acknowledgedDate: Date,
    @SerializedName("custom_parameters")
    val purchaseUserParams: PurchaseUserParamsResponse?
)
