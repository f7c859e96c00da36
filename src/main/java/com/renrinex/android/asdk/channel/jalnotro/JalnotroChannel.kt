/*
 * Implements a payment channel on the store SDK. init configures the SDK dispatcher, registers a
 * new-purchase listener, starts purchase recovery and watches activity creation. pay() arms a 10 s
 * timer that reports a failed pay-page launch, and onActivityCreated cancels it and reports
 * success when the SDK's pay activity opens. Successful purchases from the SDK listener are
 * matched against the single pending payment by order id and passed to the caller as a Purchase.
 * processingPayment, startTime and timeoutRunnable are state shared between these paths and the
 * helper functions in this package.
 */
package com.renrinex.android.asdk.channel.jalnotro

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.renrinex.android.asdk.base.ASDKPublic
import com.renrinex.android.asdk.base.ChannelInitializeException
import com.renrinex.android.asdk.base.PayCallback
import com.renrinex.android.asdk.base.PayChannel
import com.renrinex.android.asdk.base.PayChannelInitParams
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import com.renrinex.android.asdk.core.PayResultCallback
import com.renrinex.android.asdk.core.log.Logger2
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.report.datong.DTReportApi
import com.renrinex.android.asdk.core.thread.ThreadHandlers
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import ru.jalnotro.sdk.api.SdkApiClientDispatcher
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.SdkApiOptions

class JalnotroChannel : PayChannel, ASDKPublic, Application.ActivityLifecycleCallbacks {

    val logger: Logger2 = LoggerFactory.getLogger("AChannel")
    /**
     * Stays 0 until init sets it; getId() and the launch reports read it.
     */
    var channelId: Long = 0L
    /**
     * Set only after the SDK call succeeds, so a failed attempt is retried by the next call.
     */
    var listenerRegistered = false
    override fun getId(): Long = channelId

    override fun init(id: Long, context: Context, params: PayChannelInitParams) {
        // A missing, null or empty app_id aborts init with ChannelInitializeException before any
        // state is set.
        val appId =
            params.customParams["app_id"]?.toString().takeUnless { it.isNullOrEmpty() } ?: throw ChannelInitializeException()
        channelId = id
        SdkApiClientDispatcher.init(
            context.applicationContext as Application,
            SdkApiOptions.Builder(
                appId
            ).setLogsUsing(params.isDebug).setAnalyticsEnable(false).build()
        )
        // If the first registration throws, one retry is posted to the main thread after 100 ms;
        // its result is ignored, and pay() tries again anyway.
        if (!registerPurchaseListener()) Handler(Looper.getMainLooper())
            .postDelayed({ registerPurchaseListener() }, 100L)
        checkPurchasesNeedRecover()
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(this)
    }

    /**
     * Returns true when already registered or when registration succeeds; any exception is printed
     * and yields false.
     */
    fun registerPurchaseListener(): Boolean {
        if (listenerRegistered) return true
        var res = true
        try {
            SdkApiClientDispatcher.get().registerNewPurchasesListener(processNewPurchaseReference)
            listenerRegistered = true
        } catch (e: Exception) {
            e.printStackTrace()
            res = false
        }
        return res
    }

    override fun onOutsidePayCallback(context: Context, data: Uri) {}

    override fun checkPurchasesNeedRecover() {
        // Runs in a new Default-dispatcher scope tied to no lifecycle, so this returns at once.
        CoroutineScope(Dispatchers.Default).launch { awaitDispatcher(this@JalnotroChannel) }
    }

    /**
     * The payment being bought and its callback; a new payment replaces any earlier one.
     */
    var processingPayment: Pair<Payment, PayCallback>? = null

    fun removeProcessingPaymentInfo(orderId: String) {
        // Clears only when the given order is the pending one, so a stale order id cannot drop a
        // newer payment.
        if (processingPayment?.first?.orderId == orderId) processingPayment = null
    }

    // Hands a successful purchase to the pending payment's listener when the order ids match
    internal fun processNewPurchase(result: NewPurchaseResult) {
        // Non-success results, and results arriving with no pending payment, are ignored.
        if (result !is NewPurchaseResult.Success) return
        val (payment, listener) = processingPayment ?: return
        // A purchase without user params has a null account id here and is skipped as a mismatch.
        if (payment.orderId != result.purchaseUserParams?.obfuscatedAccountId) {
            logger.debug("order not match, skip")
            return
        }
        logger.debug("order id matched")
        // Every SDK field is kept in channelExtraData as JSON, with user params nested only when
        // present.
        val json = JSONObject()
        json.put("orderId", result.orderId)
        json.put("orderToken", result.orderToken)
        json.put("token", result.token)
        json.put("count", result.count)
        json.put("isTest", result.isTest)
        json.put("productId", result.productId)
        json.put("productGuid", result.productGuid)
        json.put("productType", result.productType)
        if (result.purchaseUserParams != null) {
            val userParams = JSONObject()
            userParams.put("obfuscatedAccountId", result.purchaseUserParams?.obfuscatedAccountId)
            userParams.put("obfuscatedProfileId", result.purchaseUserParams?.obfuscatedProfileId)
            json.put("purchaseUserParams", userParams)
        }
        val purchase = Purchase(
            payment.orderId,
            payment.productId,
            payment.userId,
            payment.price,
            result.orderToken,
            payment.channelId,
            result.orderId,
            channelExtraData = json.toString(),
            createTime = System.currentTimeMillis()
        )
        (listener as PayResultCallback).onPurchaseSuccess(purchase)
        // Cleared after the callback, so a repeated success event for the same order is ignored.
        processingPayment = null
    }

    /**
     * Resumes from a separate Default-scope coroutine, so cancelling the caller leaves the HTTP
     * check running.
     */
    internal suspend fun isPurchaseConfirmed(purchase: Purchase): Boolean =
        suspendCancellableCoroutine { continuation ->
            CoroutineScope(Dispatchers.Default).launch {
                continuation.resume(fetchPurchaseConfirmed(purchase))
            }
        }

    override fun pay(context: Context, payment: Payment, listener: PayCallback) {
        // Retries listener registration in case the attempts made in init failed.
        registerPurchaseListener()
        startTime = System.currentTimeMillis()
        logger.info("start pay")
        // Any earlier timer is removed first, so only the latest payment's launch is reported.
        timeoutRunnable?.let { ThreadHandlers.getMainHandler()!!.removeCallbacks(it) }
        timeoutRunnable = Runnable { onPayTimeout(this) }
        ThreadHandlers.getMainHandler()!!.postDelayed(timeoutRunnable!!, 1000L * 10)
        SdkApiClientDispatcher.get()
            .requestClient(PaymentRequestCallback(this, payment, listener))
    }

    override fun confirmPurchase(purchase: Purchase, listener: PurchaseConfirmListener) {
        SdkApiClientDispatcher.get()
            .requestClient(PurchaseConfirmCallback(listener, this, purchase))
    }

    companion object {
        /**
         * Fires 10 s after pay() unless the pay activity appeared first; nulling timeoutRunnable
         * keeps onActivityCreated from reporting too. return_code 1 marks the timeout.
         */
        private fun onPayTimeout(channel: JalnotroChannel) {
            channel.timeoutRunnable = null

            DTReportApi.reportEvent(
                "channel_pay_page_launch_result",
                mapOf(
                    "return_code" to "1",
                    "pay_channel_id" to channel.id.toString(),
                    "cost_time" to (System.currentTimeMillis() - channel.startTime).toString()
                )
            )
        }
    }


    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Only the first pay activity after pay() reports, because the timer is nulled here.
        if (activity::class.java.name == "ru.jalnotro.sdk.presentation.PayActivity") {
            // The pay page opened before the timeout fired
            timeoutRunnable?.let {
                ThreadHandlers.getMainHandler()!!.removeCallbacks(it)
                timeoutRunnable = null
                // return_code 0 marks a launch within the timeout, e.g. cost_time 2300 if the page
                // opened 2.3 s after pay().
                DTReportApi.reportEvent(
                    "channel_pay_page_launch_result",
                    mapOf(
                        "return_code" to "0",
                        "pay_channel_id" to id.toString(),
                        "cost_time" to (System.currentTimeMillis() - startTime).toString()
                    )
                )
            }
        }
    }

    /**
     * Set by pay(); both launch reports measure cost_time from it.
     */
    var startTime = 0L

    /**
     * Non-null only between pay() and either the timeout or the pay activity's creation.
     */
    var timeoutRunnable: Runnable? = null

    override fun onActivityPause(activity: Activity) {
    }

    override fun onActivityResume(activity: Activity) {
    }

    /**
     * The other lifecycle callbacks do nothing; only activity creation matters here.
     */
    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
