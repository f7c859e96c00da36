/*
 * Gson model of an active purchase: JSON "id" becomes token, and the nested "in_app" and "order"
 * objects map to product and order.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName
import ru.jalnotro.sdk.model.PurchaseUserParams

data class ActivePurchase(
    @SerializedName("id")
    val token: String,

    @SerializedName("in_app")
    val product: ActiveProduct,

    @SerializedName("order")
    val order: PurchaseOrder,

    @SerializedName("purchase_user_params")
    val purchaseUserParams: PurchaseUserParams?
)
