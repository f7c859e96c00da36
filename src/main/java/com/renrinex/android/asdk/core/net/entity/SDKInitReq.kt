/*
 * Serializable request body whose only field is the app id, sent under the key app_id.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SDKInitReq(
    @SerialName("app_id")
    val appId: String
)
