/*
 * Registration response with a return code and error message, both required when decoding.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegisterRsp(
    val retcode: Int,
    @SerialName("errmsg")
    val errmsg: String
)
