/*
 * Serializable reply with a return code and error message; open_info and user_info may be absent
 * and then default to null.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class GetOpenInfoRsp(
    val retcode: Int,
    val errmsg: String,
    @SerialName("open_info")
    val openInfo: OpenInfo? = null,
    @SerialName("user_info")
    val userInfo: UserInfo? = null
)
