/*
 * Starts a product purchase. It serializes the extra-info map into a JSON object string and passes
 * it, with the user id, to the manager's internal purchase call. The outcome reaches the listener
 * through a PurchaseProductCallback.
 */
package com.renrinex.android.asdk.core

import android.content.Context
import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.core.utils.JsonUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

internal class PurchaseProductAction(
    private val channelName: String,
    private val extInfo: Map<String, String>,
    private val context: Context,
    private val productId: String,
    private val listener: PublicPurchaseListener
) {


    suspend fun CoroutineScope.run() {
        val oid = channelName
        // Stores the channel name as the manager's last order id before the purchase starts.
        ASDKManager.lastOrderId=oid
        val str = JsonUtil.json.encodeToString(MapSerializer(String.serializer(), String.serializer()), extInfo)
        ASDKManager.logger.info("extInfoStr: $str")
        ASDKManager.purchaseProductInternal(context, channelName, productId, ASDKManager.getUserid(), str, PurchaseProductCallback(context, productId, channelName, listener))
    }

}
