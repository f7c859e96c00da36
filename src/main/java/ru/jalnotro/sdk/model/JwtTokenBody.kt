/*
 * Holds JWT payload claims read by Gson; a claim absent from the JSON stays null, and exp and iat
 * must fit an Int.
 */
package ru.jalnotro.sdk.model

import com.google.gson.annotations.SerializedName

internal data class JwtTokenBody(
        @SerializedName(value = "aud")
        val aud: String? = null,
        @SerializedName(value = "sub")
        val sub: String? = null,
        @SerializedName(value = "iss")
        val iss: String? = null,
        @SerializedName(value = "exp")
        val exp: Int? = null,
        @SerializedName(value = "iat")
        val iat: Int? = null
)
