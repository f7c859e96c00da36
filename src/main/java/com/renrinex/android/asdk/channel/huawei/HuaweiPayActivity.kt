/*
 * Runs one Huawei purchase for the payment held in the companion statics. onCreate checks the IAP
 * environment; on success it creates a purchase intent and starts its resolution under
 * REQ_CODE_BUY, and onActivityResult turns the outcome into a Purchase or an error for the
 * listener. If the environment check fails because no Huawei account is signed in, a sign-in
 * resolution runs under REQ_CODE_LOGIN, and a successful result resumes at the purchase intent.
 * Each ending reports to the listener, cast to PayResultCallback, and then calls finish, which
 * clears the pending payment and listener.
 */
package com.renrinex.android.asdk.channel.huawei

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.IsEnvReadyResult
import com.huawei.hms.iap.entity.OrderStatusCode
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.huawei.hms.iap.util.IapClientHelper
import com.huawei.hms.support.api.client.Status
import com.renrinex.android.asdk.base.PayCallback
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.PayResultCallback
import com.renrinex.android.asdk.core.R
import org.json.JSONObject

class HuaweiPayActivity : Activity() {

    /**
     * Built when the activity instance is constructed, so ASDKManager.app must be non-null before
     * the activity starts.
     */
    private val iapClient = Iap.getIapClient(HuaweiContextWrapper(ASDKManager.app!!))

    private val progressBar by lazy { findViewById<ProgressBar>(R.id.n) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a)
        checkEnvReady()
    }

    override fun onBackPressed() {
        // Back navigation is ignored while the purchase flow is running.
    }

    private fun checkEnvReady() {
        // Without a pending payment, the flow ends with an error before Huawei is contacted.
        pendingPayment ?: run {
            finishWithError(IllegalStateException("Payment is null"))
            return
        }

        // Cancel is reported as a user cancellation, success moves on to the purchase intent, and
        // failure may lead to sign-in.
        iapClient.isEnvReady()
            .addOnCanceledListener {
                onEnvCanceled(this)
            }
            .addOnSuccessListener { result ->
                onEnvReady(this, result)
            }
            .addOnFailureListener { e ->
                onEnvFailed(this, e)
            }
    }

    private fun requestPurchaseIntent() {
        val payment = pendingPayment ?: run {
            finishWithError(IllegalStateException("Payment is null"))
            return
        }
        // The payload carries the SDK order and user ids back in InAppPurchaseData, which lets
        // recoverPurchases rebuild a Purchase later; customData is left out when it is null or
        // empty.
        val developerPayload = JSONObject()
        developerPayload.put(HuaweiChannel.KEY_ORDER_ID, payment.orderId)
        developerPayload.put(HuaweiChannel.KEY_USER_ID, payment.userId)
        if (!payment.customData.isNullOrEmpty()) {
            developerPayload.put(HuaweiChannel.KEY_CUSTOM_DATA, payment.customData)
        }
        val req = PurchaseIntentReq()
        // Huawei is asked for channelProductId, while the resulting Purchase reports
        // payment.productId.
        req.productId = payment.channelProductId
        req.priceType = IapClient.PriceType.IN_APP_CONSUMABLE
        req.developerPayload = developerPayload.toString()
        iapClient.createPurchaseIntent(req)
            .addOnSuccessListener { result ->
                onPurchaseIntentResult(this, result)
            }
            .addOnFailureListener { e ->
                onPurchaseIntentFailed(this, e)
            }
    }

    /**
     * Clearing the payment and listener means a late callback finds them null and reports nothing;
     * pendingChannel is kept.
     */
    override fun finish() {
        super.finish()
        pendingPayment = null
        pendingListener = null
    }

    private fun finishWithError(e: Exception) {
        // The cast throws ClassCastException if the listener is not a PayResultCallback. The
        // channel id falls back to -1 when no channel is pending.
        pendingListener?.let {
            (it as PayResultCallback).onPurchaseError(
                PaymentChannelInternalError(pendingChannel?.getId() ?: -1L, e)
            )
        }

        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQ_CODE_LOGIN -> {
                data ?: return
                // Only a response code of 0 moves on to the purchase intent; any other code ends
                // with a login failure.
                if (IapClientHelper.parseRespCodeFromIntent(data) == 0) {
                    requestPurchaseIntent()
                } else {
                    finishWithError(
                        PaymentChannelInternalError(
                            pendingChannel?.getId() ?: -1L,
                            IllegalStateException("login failed")
                        )
                    )
                }
            }

            REQ_CODE_BUY -> {
                // The result code decides the branch below; data is passed to Huawei as received.
                val purchaseResult = iapClient.parsePurchaseResultInfoFromIntent(data)
                when (purchaseResult.returnCode) {
                    // On success the Purchase combines the stored payment with the Huawei
                    // signature, order id and raw purchase JSON, and confirmPurchase later reads
                    // purchaseToken from that JSON.
                    OrderStatusCode.ORDER_STATE_SUCCESS -> {
                        val payment = pendingPayment ?: run {
                            finishWithError(IllegalStateException("Payment is null"))
                            return
                        }
                        val inAppPurchaseData =
                            InAppPurchaseData(purchaseResult.inAppPurchaseData)
                        pendingListener?.let {
                            (it as PayResultCallback).onPurchaseSuccess(
                                Purchase(
                                    orderId = payment.orderId,
                                    productId = payment.productId,
                                    userId = payment.userId,
                                    price = payment.price,
                                    token = purchaseResult.inAppDataSignature,
                                    channelId = payment.channelId,
                                    channelOrderId = inAppPurchaseData.orderID,
                                    channelExtraData = purchaseResult.inAppPurchaseData,
                                    createTime = System.currentTimeMillis()
                                )
                            )
                        }
                        finish()
                    }

                    // A cancelled checkout is reported with the SDK order id, or an empty id if
                    // the payment is already gone.
                    OrderStatusCode.ORDER_STATE_CANCEL -> {
                        pendingListener?.let {
                            (it as PayResultCallback).onPurchaseError(
                                PaymentCanceledException(pendingPayment?.orderId.orEmpty(), null)
                            )
                        }
                        finish()
                    }

                    else -> {
                        // Any other return code is reported with Huawei's code and message.
                        finishWithError(
                            HuaweiChannelPayException(
                                purchaseResult.returnCode,
                                purchaseResult.errMsg,
                                null
                            )
                        )
                    }
                }
            }
        }
    }

    companion object {
        /**
         * These codes tell sign-in results apart from checkout results in onActivityResult.
         */
        private const val REQ_CODE_LOGIN = 12000
        private const val REQ_CODE_BUY = 12001

        fun onEnvReady(activity: HuaweiPayActivity, result: IsEnvReadyResult) {
            activity.requestPurchaseIntent()
        }

        fun onPurchaseIntentResult(activity: HuaweiPayActivity, result: PurchaseIntentResult) {
            val status: Status = result.status
            // With a resolution, Huawei's checkout screen opens and its result returns under
            // REQ_CODE_BUY; without one, the return code and message become the error.
            if (status.hasResolution()) {
                status.startResolutionForResult(activity, REQ_CODE_BUY)
            } else {
                activity.finishWithError(
                    HuaweiChannelPayException(
                        result.returnCode,
                        result.errMsg,
                        null
                    )
                )
            }
        }

        fun onPurchaseIntentFailed(activity: HuaweiPayActivity, e: Exception) {
            activity.finishWithError(e)
        }

        /**
         * A cancelled environment check is reported the same way as a user cancelling the
         * purchase.
         */
        fun onEnvCanceled(activity: HuaweiPayActivity) {
            pendingListener?.let {
                (it as PayResultCallback).onPurchaseError(
                    PaymentCanceledException(
                        pendingPayment?.orderId.orEmpty(),
                        null
                    )
                )
            }
            activity.finish()
        }

        fun onEnvFailed(activity: HuaweiPayActivity, e: Exception) {
            // Only a not-signed-in error that has a resolution starts sign-in; every other failure
            // ends the flow with that error.
            if (e is IapApiException && e.status.statusCode == OrderStatusCode.ORDER_HWID_NOT_LOGIN) {
                val status = e.status
                if (status.hasResolution()) {
                    status.startResolutionForResult(activity, REQ_CODE_LOGIN)
                    return
                }
            }
            activity.finishWithError(e)
            activity.finish()
        }

        /**
         * These hold a single pending purchase, so a second pay before this one finishes
         * overwrites them.
         */
        var pendingChannel: HuaweiChannel? = null
        var pendingListener: PayCallback? = null
        var pendingPayment: Payment? = null
    }
}
