/*
 * Maps the JSON keys account_id and profile_id through Gson into nullable strings, so either may
 * be null.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

data class PurchaseUserParamsResponse(
    @SerializedName("account_id") val obfuscatedAccountId: String?,
    @SerializedName("profile_id") val obfuscatedProfileId: String?,
)
