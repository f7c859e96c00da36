/*
 * Holds one order record decoded with kotlinx.serialization, mapping snake_case JSON keys such as
 * prod_id onto Kotlin property names.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * order_id and status have no defaults, so decoding fails without them; the other absent fields
 * become 0 or an empty string.
 */
@Serializable
data class OrderInfo(
    /**
     * 订单号
     */
    @SerialName("order_id") val orderId: String,

    /**
     * 订单状态
     */
    val status: Int,

    /**
     * 验证状态
     */
    @SerialName("verify_status") val verifyStatus: Int = 0,

    /**
     * 发货状态
     */
    @SerialName("deliver_status") val deliverStatus: Int = 0,

    /**
     * 用户ID
     */
    @SerialName("user_id") val userId: String = "",

    /**
     * 商品ID
     */
    @SerialName("prod_id") val productId: String = ""
)
