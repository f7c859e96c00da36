/*
 * Describes a purchased item with its order, product, user, price, token and channel data. status
 * and confirmStatus default to 0 when the caller leaves them out, and createTime is stored as a
 * Long.
 */
package com.renrinex.android.asdk.base

import com.renrinex.android.asdk.core.utils.DateFormatHolder

/**
 * 消耗的商品详情
 */
class Purchase(
        val orderId: String,         // 订单Id
        val productId: String,       // 服务端商品Id
        val userId: String,          // 用户Id
        val price: String,           // 价格

        val token: String,
        val channelId: Long,         // 支付渠道id
        val channelOrderId: String,  // 支付渠道订单Id
        val status: Int = 0,         // 当前订单状态
        val confirmStatus: Int = 0,  // 确认订单状态
        val channelExtraData: String?,  // 第三方渠道透传数据
        val createTime: Long    // 创建时间
) : ASDKPublic {
    override fun toString(): String {
        // Prints createTime through DateFormatHolder's format and then one line each for product
        // and price, user, token, channel order id and extra data. orderId, channelId and both
        // status codes are left out.
        return DateFormatHolder.dateFormat.get()!!.format(createTime) +
                "\nproductId:$productId, price:$price" +
                "\nuserId:$userId" +
                "\ntoken:$token" +
                "\nchannelOrderId:$channelOrderId" +
                "\nchannelExtraData:$channelExtraData"
    }

    companion object {
    }
}
