/*
 * Serializable login ID and mail pair; loginId is encoded under the key login_id, and mail keeps
 * its own name.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SendVerifyCodeReq(
    @SerialName("login_id")
    val loginId: String,
    val mail: String
)
