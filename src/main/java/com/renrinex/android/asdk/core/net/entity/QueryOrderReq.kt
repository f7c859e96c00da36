package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 查询订单
 */
@Serializable
data class QueryOrderReq(
    @SerialName("order_id")
    val orderId: List<String>,
    @SerialName("app_id")
    val appId: String,
    val channel: String,
    @SerialName("ts")
    val ts: Long,
    val device: DeviceInfo,
    @SerialName("order_type")
    val orderType: Int = 0
)
