/*
 * Recovers outstanding purchases after the Jalnotro SDK client connects. It fetches the active
 * purchases and turns each into a Purchase that carries a JSON copy of the SDK record. The list
 * goes to ASDKManager.tryRecoverPurchases. Connection and fetch errors are only logged. An entry
 * tied to the channel's current processingPayment is left out, so recovery does not hand over the
 * purchase that flow is already handling.
 */
package com.renrinex.android.asdk.channel.jalnotro

import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.ASDKManager
import org.json.JSONObject
import ru.jalnotro.sdk.api.SdkApiClient
import ru.jalnotro.sdk.api.SdkApiClientCallback
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase

internal class PurchaseRecoveryCallback(val channel: JalnotroChannel): SdkApiClientCallback {
    override fun connectInProgress() {

    }

    override fun error(throwable: Throwable) {
        channel.logger.error("fetchPurchases failed, request client failed", throwable)
    }

    override fun success(client: SdkApiClient) {
        client.getActivePurchasesAsync {
            handleActivePurchases(channel, it)
        }
    }

    companion object {
        private fun handleActivePurchases(
            channel: JalnotroChannel,
            result: SdkRequestResult<Array<ActivePurchase>>
        ) {
            if (result is SdkRequestResult.Success) {
                val list =
                    (result.value as Array<ActivePurchase>).filter {_e ->
                        _e.purchaseUserParams?.obfuscatedAccountId != channel.processingPayment?.first?.orderId
                    }.map { _e ->
                        val json = JSONObject().apply {
                            put("orderId", _e.order.id)
                            put("orderToken", _e.order.token)
                            put("token", _e.token)
                            // Each active purchase is recorded as a count of one.
                            put("count", "1")
                            put("isTest", _e.order.isTest)
                            put("productId", _e.product.id)
                            put("productGuid", _e.product.guid)
                            put("productType", "")
                            // purchaseUserParams is written into the JSON only when the SDK
                            // supplied it.
                            _e.purchaseUserParams?.let { extra ->
                                put("purchaseUserParams", JSONObject().apply {
                                    put("obfuscatedAccountId", extra.obfuscatedAccountId)
                                    put("obfuscatedProfileId", extra.obfuscatedProfileId)
                                })
                            }
                        }

                        Purchase(
                            orderId = _e.purchaseUserParams?.obfuscatedAccountId ?: "",
                            productId = "",
                            userId = "",
                            price = "",
                            token = _e.token,
                            channelId = channel.id,
                            channelOrderId = _e.order.id, // 使用 order.id
                            channelExtraData = json.toString(),
                            createTime = System.currentTimeMillis()
                        )
                    }
                // The list is passed on even when every entry was filtered out.
                ASDKManager.tryRecoverPurchases(channel, list)
            } else if (result is SdkRequestResult.Error) {
                channel.logger.error("fetchPurchases failed, getActivePurchases failed", result.error)
            }
        }
    }
}
