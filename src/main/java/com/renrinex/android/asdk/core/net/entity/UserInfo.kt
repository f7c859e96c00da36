/*
 * Serializable user profile in which every field defaults to empty, so absent JSON keys still
 * decode; openId is read from open_id.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserInfo(
    @SerialName("open_id")
    val openId: String = "",
    val logo: String = "",
    val name: String = "",
    val email: String = "",
    val phone: String = ""
)
