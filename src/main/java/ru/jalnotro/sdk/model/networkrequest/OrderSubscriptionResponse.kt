/*
 * Gson model of a subscription order: JSON "id" becomes token, alongside the confirmation flag,
 * next payment date, nested Order and Subscription, status and custom parameters.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * nextPaymentDate, status and purchaseUserParams are nullable; the other fields are declared
 * non-null.
 */
internal data class OrderSubscriptionResponse(
    @SerializedName("id")
    val token: String,
    @SerializedName("is_confirmed")
    val isConfirmed: Boolean,
    @SerializedName("next_payment_date")
    val nextPaymentDate: Date?,
    @SerializedName("order")
    val order: Order,
    @SerializedName("status")
    val status: SubscriptionStatus?,
    @SerializedName("subscription")
    val subscription: Subscription,
    @SerializedName("custom_parameters")
    val purchaseUserParams: PurchaseUserParamsResponse?
)
