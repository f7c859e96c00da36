package com.renrinex.android.asdk.core

import android.content.Context
import com.renrinex.android.asdk.base.PublicPurchaseListener
import kotlinx.coroutines.CoroutineScope

/**
 * 在协程中调用 purchaseProductAfterInitSuccess 的任务。
 *
 * @param listener 订单状态处理回调
 * @param productId 商品ID
 * @param payChannelId 支付渠道ID
 * @param orderId 订单ID
 * @param context Context
 */
internal class PurchaseProductTask(
    private val listener: PublicPurchaseListener,
    private val productId: String,
    private val payChannelId: String,
    private val orderId: String,
    private val context: Context,
    private val extra: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // There is no init check here; all six arguments pass through unchanged, including extra.
        ASDKManager.purchaseProductAfterInitSuccess(
            listener,
            productId,
            payChannelId,
            orderId,
            context,
            extra
        )
    }

}
