/*
 * Maps a promotion to and from JSON through Gson, with a whole-number discount, a BigDecimal
 * discountPrice, and startAt and endAt bounding its period.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.util.Date

data class PromotionResponse(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("discount") val discount: Int,
    @SerializedName("discount_price") val discountPrice: BigDecimal,
    @SerializedName("start_at") val startAt: Date,
    @SerializedName("end_at") val endAt: Date
)
