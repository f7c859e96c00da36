package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a missing key decodes to an empty string or 0. The expires field
 * is read from the key "expires".
 */
@Serializable
data class OpenInfo(
    /**
     * 用户 open id
     */
    @SerialName("open_id") val openId: String = "",

    /**
     * 访问 token
     */
    @SerialName("access_token") val accessToken: String = "",

    /**
     * token 有效期
     */
    val expires: Int = 0,

    /**
     * 刷新 refresh token
     */
    @SerialName("refresh_token") val refreshToken: String = "",

    /**
     * 用户 union id
     */
    @SerialName("union_id") val unionId: String = "",
)
