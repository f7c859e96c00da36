/*
 * Connects the SDK's payment channel contract to Huawei in-app purchases of consumable products.
 * init stores the channel id and the app_id parameter, then asks Huawei for owned consumables and
 * hands them to ASDKManager.tryRecoverPurchases. pay passes the payment, listener and channel to
 * HuaweiPayActivity through its companion statics and starts it; confirmPurchase later consumes a
 * purchase using the purchaseToken stored in its channelExtraData JSON. Every IAP client is built
 * on a HuaweiContextWrapper around ASDKManager.app, so that must be set before any of these calls,
 * and the wrapper reads the appId that init stores.
 */
package com.renrinex.android.asdk.channel.huawei

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.support.api.client.Status
import com.renrinex.android.asdk.base.ASDKPublic
import com.renrinex.android.asdk.base.PayCallback
import com.renrinex.android.asdk.base.PayChannel
import com.renrinex.android.asdk.base.PayChannelInitParams
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.LoggerFactory
import org.json.JSONObject

class HuaweiChannel : PayChannel, ASDKPublic {
    /**
     * Queries owned in-app consumables; a successful result goes to recoverPurchases, and a
     * failure is only logged, so nothing is reported to the caller.
     */
    override fun checkPurchasesNeedRecover() {
        val ownedPurchasesReq = OwnedPurchasesReq()
        ownedPurchasesReq.priceType = IapClient.PriceType.IN_APP_CONSUMABLE
        // The !! throws NullPointerException when ASDKManager.app has not been set.
        Iap.getIapClient(HuaweiContextWrapper(ASDKManager.app!!))
            .obtainOwnedPurchases(ownedPurchasesReq)
            .addOnSuccessListener { result ->
                recoverPurchases(this, result)
            }
            .addOnFailureListener { e ->
                logPurchasesError(e)
            }
    }

    override fun confirmPurchase(purchase: Purchase, listener: PurchaseConfirmListener) {
        val consumeOwnedPurchaseReq = ConsumeOwnedPurchaseReq()
        val purchaseToken = try {
            // channelExtraData holds the raw InAppPurchaseData JSON stored at purchase or recovery
            // time. A null value becomes an empty string, which JSONObject rejects, so the
            // listener gets the error and nothing is consumed. A missing purchaseToken key yields
            // an empty token, which is still sent.
            JSONObject(purchase.channelExtraData ?: "").optString("purchaseToken").orEmpty()
        } catch (e: Exception) {
            listener.onFailed(e)
            return
        }
        consumeOwnedPurchaseReq.purchaseToken = purchaseToken

        Iap.getIapClient(HuaweiContextWrapper(ASDKManager.app!!))
            .consumeOwnedPurchase(consumeOwnedPurchaseReq)
            .addOnSuccessListener { result ->
                onConsumeSucceeded(listener, purchase, result)
            }
            .addOnFailureListener { exception ->
                onConsumeFailed(listener, exception)
            }
    }

    /**
     * Stays 0 until init runs.
     */
    private var channelId: Long = 0
    override fun getId(): Long = channelId

    override fun init(id: Long, context: Context, params: PayChannelInitParams) {
        channelId = id
        // Any value type under app_id is turned into a string, and a missing key gives an empty
        // appId.
        appId = params.customParams["app_id"]?.toString()
            .orEmpty()
        // Recovery runs on every init, after appId is set so the wrapped context already carries
        // it.
        checkPurchasesNeedRecover()
    }

    override fun onActivityResume(activity: Activity) {
    }

    override fun onActivityPause(activity: Activity) {
    }

    override fun onOutsidePayCallback(context: Context, data: Uri) {
    }

    override fun pay(context: Context, payment: Payment, listener: PayCallback) {
        val wrappedContext = HuaweiContextWrapper(context)
        // An Activity cannot receive these objects through its constructor, so they are handed
        // over in statics. They must be set before startActivity, because onCreate reads
        // pendingPayment straight away.
        HuaweiPayActivity.pendingChannel = this
        HuaweiPayActivity.pendingPayment = payment
        HuaweiPayActivity.pendingListener = listener
        val intent = Intent(wrappedContext, HuaweiPayActivity::class.java)
        // Android requires NEW_TASK when starting an activity from a context that is not an
        // Activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        wrappedContext.startActivity(intent)
    }

    companion object {
        /**
         * The key names are shared by the developerPayload that HuaweiPayActivity writes and the
         * one recoverPurchases reads back.
         */
        const val KEY_ORDER_ID = "orderId"
        const val KEY_USER_ID = "userId"
        const val KEY_CUSTOM_DATA = "customData"
        const val KEY_IN_APP_PURCHASE_DATA = "inAppPurchaseData"
        /**
         * Fallback when a developer payload cannot be parsed; it is only read through optString,
         * so every lookup gives an empty string.
         */
        private val EMPTY_JSON = JSONObject()
        /**
         * Read by HuaweiContextWrapper on each getPackageManager call, so the value current at
         * that moment is used.
         */
        var appId: String = ""
            private set

        private val logger = LoggerFactory.getLogger("HuaweiChannel")


        private fun recoverPurchases(
            channel: HuaweiChannel,
            result: OwnedPurchasesResult
        ) {
            // The index pairs each data entry with the signature at the same position, so entry 2
            // gets inAppSignature[2]; the two lists must be the same length.
            val purchases = result.inAppPurchaseDataList.mapIndexed { index, data ->
                val inAppPurchaseData = InAppPurchaseData(data)
                // A missing or malformed payload falls back to EMPTY_JSON, so orderId and userId
                // become empty strings instead of failing the whole recovery.
                val developerPayload = try {
                    JSONObject(inAppPurchaseData.developerPayload)
                } catch (e: Exception) {
                    EMPTY_JSON
                }
                val orderId = developerPayload.optString(KEY_ORDER_ID).orEmpty()
                val userId = developerPayload.optString(KEY_USER_ID).orEmpty()
                val productId = inAppPurchaseData.productId
                val inAppSignature = result.inAppSignature[index]
                val channelId = channel.getId()
                // Carries the Huawei order ID into channelOrderId.
                val huaweiOrderId = inAppPurchaseData.orderID
                val price = ""
                // createTime records when the purchase was recovered, not when it was paid.
                val paymentTime = System.currentTimeMillis()
                Purchase(
                    orderId = orderId,
                    productId = productId,
                    userId = userId,
                    price = price,
                    token = inAppSignature,
                    channelId = channelId,
                    channelOrderId = huaweiOrderId,
                    status = 0,
                    channelExtraData = data,
                    createTime = paymentTime
                )
            }
            // The rebuilt list goes to the manager, which decides what to recover.
            ASDKManager.tryRecoverPurchases(channel, purchases)
        }

        private fun onConsumeSucceeded(
            listener: PurchaseConfirmListener,
            purchase: Purchase,
            result: ConsumeOwnedPurchaseResult
        ) {
            // Reports the SDK order id from the purchase; the Huawei consume result is not
            // inspected.
            listener.onSucceed(purchase.orderId)
        }

        private fun onConsumeFailed(listener: PurchaseConfirmListener, exception: Exception) {
            // Huawei API errors are wrapped so the status code and error string end up in the
            // message, such as "code=<statusCode>, msg=<errorString>".
            if (exception is IapApiException) {
                val status: Status = exception.status
                listener.onFailed(
                    HuaweiChannelPayException(
                        exception.statusCode,
                        status.errorString,
                        exception
                    )
                )
            } else {
                listener.onFailed(exception)
            }
        }

        private fun logPurchasesError(e: Exception) {
            // The error is both printed to stderr and written to the SDK logger.
            e.printStackTrace()
            logger.error("getPurchases failed", e)
        }
    }
}
