/*
 * Holds the token set parsed by Gson, where SerializedName maps the snake-case JSON keys onto
 * these properties.
 */
package ru.jalnotro.sdk.model

import com.google.gson.annotations.SerializedName

data class AuthorizationToken(

    @SerializedName(value = "access_token")
    val accessToken: String,

    @SerializedName(value = "refresh_token")
    val refreshToken: String,

    @SerializedName(value = "id_token")
    val ssoIdToken: String,

    @SerializedName(value = "exp")
    val tokenExpiresAtMillis: Long

)
