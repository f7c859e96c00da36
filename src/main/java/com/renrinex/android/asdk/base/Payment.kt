/*
 * Describes one payment to hand to a pay channel: the channel, order and product ids, the user,
 * the price, an optional pay page URL and pass-through data. It is Parcelable through the
 * parcelize plugin, so it can travel in an Intent or Bundle. Equality and hashing use all eight
 * fields, and payUrl is the only field that can change after construction.
 */
package com.renrinex.android.asdk.base

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * 支付对象
 */
@Parcelize
class Payment(
        val channelId: Long,           // 支付渠道Id
        val orderId: String,           // 订单Id
        val productId: String,         // 服务器端的商品id
        val channelProductId: String,  // 支付渠道的商品id
        val userId: String,            // 用户id
        val price: String,
        var payUrl: String?,       // 支付h5Url
        val customData: String?        // 自定义透传参数
) : Parcelable {
    override fun hashCode(): Int {
        // Uses the usual 31-multiplier hash, and a null field adds 0, matching equals field for
        // field. For example, channelId 5 starts the result at 5, because a small non-negative
        // Long hashes to itself. The next step is 5*31 plus the hash of orderId.
        var result = channelId.hashCode()
        result = result * 31 + orderId.hashCode()
        result = result * 31 + productId.hashCode()
        result = result * 31 + channelProductId.hashCode()
        result = result * 31 + userId.hashCode()
        result = result * 31 + price.hashCode()
        result = result * 31 + (payUrl?.hashCode() ?: 0)
        result = result * 31 + (customData?.hashCode() ?: 0)
        return result
    }

    fun useAdyenPayUrl() {
        // Replaces payUrl with a fixed page address; because payUrl takes part in equals and
        // hashCode, both results change after this call.
        payUrl = "https://open.sdk-host.example/adyen-pay"
    }

    override fun toString(): String {
        return buildString {
            append("Payment(channelId=").append(channelId)
            append(", orderId=").append(orderId)
            append(", productId=").append(productId)
            append(", channelProductId=").append(channelProductId)
            append(", userId=").append(userId)
            append(", price=").append(price)
            append(", payUrl=").append(payUrl)
            append(", customData=").append(customData)
            append(")")
        }
    }

    /**
     * Returns early on identity and then compares each field in turn; a null payUrl or customData
     * equals only another null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Payment) return false

        if (channelId != other.channelId) return false
        if (orderId != other.orderId) return false
        if (productId != other.productId) return false
        if (channelProductId != other.channelProductId) return false
        if (userId != other.userId) return false
        if (price != other.price) return false
        if (payUrl != other.payUrl) return false
        if (customData != other.customData) return false

        return true
    }
}
