/*
 * Models a create-order response decoded from JSON by kotlinx.serialization.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only retcode and errmsg are required; missing order keys decode as null.
 */
@Serializable
data class CreateOrderRsp(
    val retcode: Int,
    val errmsg: String,
    @SerialName("order_id") val orderId: String? = null,
    val price: String? = null,
    @SerialName("pay_url") val payUrl: String? = null,
    @SerialName("prod_id") val prodId: String? = null
)
