/*
 * Serializable payload carrying one request id under the serialized name request_id.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class GetOpenInfoReq(
    @SerialName("request_id")
    val requestId: String
)
