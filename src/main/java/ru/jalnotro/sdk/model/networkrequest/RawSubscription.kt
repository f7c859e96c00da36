/*
 * Describes a subscription in its JSON form. The key custom_id fills id and the key id fills guid,
 * so the two names are crossed. Price is a BigDecimal. The promotion, both trial fields, comment
 * and advantages are nullable.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class RawSubscription(
    @SerializedName("custom_id") val id: String,
    @SerializedName("id") val guid: String,
    @SerializedName("name") val name: String,
    @SerializedName("price") val price: BigDecimal,
    @SerializedName("is_available_for_purchase") val isAvailable: Boolean,
    @SerializedName("promotion") val promotion: PromotionResponse?,
    @SerializedName("trial_period_days") val trialPeriodDays: Int?,
    @SerializedName("trial_period_price") val trialPeriodPrice: BigDecimal?,
    @SerializedName("comment") val comment: String?,
    @SerializedName("advantages") val advantages: List<String>?,
)
