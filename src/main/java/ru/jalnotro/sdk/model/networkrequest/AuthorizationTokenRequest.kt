/*
 * Sends the accessToken value under the JSON key "authorization_code".
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

data class AuthorizationTokenRequest(
    @SerializedName("authorization_code")
    val accessToken: String
)
