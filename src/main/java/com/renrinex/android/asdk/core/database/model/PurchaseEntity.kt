package com.renrinex.android.asdk.core.database.model

import com.renrinex.android.asdk.base.Purchase

/**
 * One row of table `purchase`. status: 1 needs verify, 2 verified or verify-free; confirmStatus: 0 not
 * yet confirmed with the channel, 1 confirmed.
 */
class PurchaseEntity(
    val orderId: String,
    val productId: String,
    val userId: String,
    val price: String,
    val token: String,
    val channelId: Long,
    val channelOrderId: String,
    val channelExtraData: String?,
    val status: Int,
    val confirmStatus: Int,
    val createTime: Long,
    val updateTime: Long
) {
    fun toPurchase(): Purchase {
        return Purchase(orderId, productId, userId, price, token, channelId, channelOrderId, status, confirmStatus, channelExtraData, createTime)
    }
}
