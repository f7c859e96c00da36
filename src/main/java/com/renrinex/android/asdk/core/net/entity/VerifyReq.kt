/*
 * Serializable request that pairs an order ID and a channel order ID with in-app purchase data and
 * its signature, all under snake_case keys.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * None of the fields has a default, so decoding fails if any of the four keys is missing.
 */
@Serializable
internal data class VerifyReq(
    @SerialName("order_id")
    val orderId: String,
    @SerialName("ch_order_id")
    val channelOrderId: String,
    @SerialName("in_app_signature")
    val inAppSignature: String,
    @SerialName("in_app_purchase_data")
    val inAppPurchaseData: String,
)
