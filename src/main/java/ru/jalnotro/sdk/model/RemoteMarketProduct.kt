/*
 * Product record read from a remote market JSON response; @SerializedName binds each property to
 * its JSON key, so Kotlin names can differ from wire names.
 */
package ru.jalnotro.sdk.model

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import ru.jalnotro.sdk.model.networkrequest.PromotionResponse

/**
 * The names cross over: guid reads the JSON "id" key, while id reads "custom_id".
 */
data class RemoteMarketProduct(
    @SerializedName("id")
    val guid: String,
    @SerializedName("custom_id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("price")
    val price: BigDecimal,
    @SerializedName("description")
    val description: String,
    @SerializedName("is_active")
    val isActive: Boolean,
    @SerializedName("promotion")
    val promotion: PromotionResponse?
)
