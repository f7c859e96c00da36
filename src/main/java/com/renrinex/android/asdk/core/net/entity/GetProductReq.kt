/*
 * Serializable request body that pairs product IDs with a payment channel ID, sent under
 * snake_case JSON keys.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GetProductReq(
    @SerialName("prod_id")
    val prodId: List<String>,
    @SerialName("pay_channel_id")
    val payChannelId: Long,
)
