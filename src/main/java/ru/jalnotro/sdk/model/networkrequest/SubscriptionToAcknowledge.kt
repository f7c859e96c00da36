/*
 * Holds one unconfirmed subscription purchase for Gson, writing the token under the JSON key "id";
 * the user params may be absent.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName
import ru.jalnotro.sdk.model.PurchaseUserParams

data class SubscriptionToAcknowledge(
    @field:SerializedName("id")
    val token: String,
    @field:SerializedName("subscription")
    val subscription: BoughtSubscriptionToAcknowledge,
    @field:SerializedName("order")
    val order: PurchaseOrder,
    @field:SerializedName("purchase_user_params")
    val purchaseUserParams: PurchaseUserParams?,
)
