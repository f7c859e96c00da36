package com.renrinex.android.asdk.channel.web

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.renrinex.android.asdk.base.ASDKPublic
import com.renrinex.android.asdk.base.OrderNotFoundException
import com.renrinex.android.asdk.base.PayCallback
import com.renrinex.android.asdk.base.PayChannel
import com.renrinex.android.asdk.base.PayChannelInitParams
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.DialogActivity
import com.renrinex.android.asdk.core.R
import com.renrinex.android.asdk.core.log.logger
import com.renrinex.android.asdk.core.manager.LocaleUtils
import com.renrinex.android.asdk.core.manager.LanguageTagUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import unnamed.ApJsApi

/**
 * 内嵌网页绘制支付页，监听 payermax 退出拦截。查询订单状态完成支付。
 *
 */
internal class WebChannel : PayChannel, ASDKPublic {

    private var id: Long = 0

    override fun getId(): Long = id

    private var payment: Payment? = null
    private var payListener: PayCallback? = null
    private var recoverDialogShown = false
    private var callbackHandled = false

    private var payMode = "0"

    override fun init(id: Long, context: Context, params: PayChannelInitParams) {
        this.id = id
        // A missing key gives the string "null", which matches neither "1" nor "2", so payment
        // falls back to the system browser.
        payMode = params.customParams["useInnerBrowser"].toString()
    }

    override fun onOutsidePayCallback(context: Context, data: Uri) {
        val payment = this.payment ?: return
        val scheme = data.scheme
        // Only callbacks whose scheme is "<packageName>.asdkcallback" belong to this channel. Any
        // other URI is ignored.
        if (scheme != context.packageName + ".asdkcallback") return
        // At most one callback is handled per payment. Because the flag is set before dispatching,
        // onActivityResume also stops offering the recover dialog.
        if (callbackHandled) return

        val host = data.host
        //监听 payermax 支付界面关闭
        if (host == "payermax") {
            val state = data.getQueryParameter("status")
            // Only an explicit CLOSED status counts as a cancel. Any other status, including a
            // missing one, is checked against the order status instead.
            if (state == "CLOSED") {
                callbackHandled = true
                finishWithError(PaymentCanceledException(payment.orderId ?: "", null))
            } else {
                callbackHandled = true
                queryPayResult(context)
            }
        } else if (host == "common") {
            val state = data.getQueryParameter("status")
            if (state == COMMON_STATUS_CANCELED) {
                callbackHandled = true
                finishWithError(PaymentCanceledException(payment.orderId ?: "", null))
            } else {
                callbackHandled = true
                queryPayResult(context)
            }
        } else {
            // Callbacks from unknown hosts still trigger a status query rather than being dropped.
            callbackHandled = true
            queryPayResult(context)
        }
    }

    @Throws(JSONException::class)
    override fun pay(context: Context, payment: Payment, listener: PayCallback) {
        logger.info("---start---pay----" + ASDKManager.isStartingPay() + ", pay-url:" + payment.payUrl)
        val payUrl = payment.payUrl
        // Without a URL nothing is stored, so the state of a previous payment stays as it was.
        if (payUrl == null) {
            val exception = Exception("pay url is empty")
            listener.onPurchaseError(exception)
            return
        }
        // The per-payment flags are reset before any page opens, so a stale callbackHandled cannot
        // swallow this payment's callback.
        this.payment = payment
        this.callbackHandled = false
        recoverDialogShown = false
        payListener = listener

        // A URL that starts with {" and ends with "} is treated as a JSON payload. Setting payMode
        // here persists, so later payments also use the half-screen page until init runs again.
        val isPaymentJson = payUrl.startsWith("{\"") and payUrl.endsWith("\"}")
        if (isPaymentJson) {
            payMode = "2"
            // paymentJson is shared. Each JSON payment overwrites these keys in place.
            ApJsApi.paymentJson.put("pay_url", payment.payUrl)
            ApJsApi.paymentJson.put("channelId", payment.channelId)
            ApJsApi.paymentJson.put("orderId", payment.orderId)
            ApJsApi.paymentJson.put("productId", payment.productId)
            ApJsApi.paymentJson.put("channelProductId", payment.channelProductId)
            ApJsApi.paymentJson.put("userId", payment.userId)
            ApJsApi.paymentJson.put("language", LanguageTagUtils.getLanguageTag(LocaleUtils.getLocale()))
            ApJsApi.paymentJson.put("country", LocaleUtils.getLocale().country)
            ApJsApi.paymentJson.put("customData", payment.customData)
            payment.useAdyenPayUrl()

            val map = ASDKManager.getProducts()
            // The product must be in ASDKManager.products. If it is not, the purchase fails before
            // any page opens.
            if (map != null && map.contains(payment.productId)) {
                val product = map[payment.productId]
                // A missing price falls back to 0 and a missing unit to "".
                ApJsApi.paymentJson.put("price", product?.price ?: 0)
                ApJsApi.paymentJson.put("unit", product?.unit ?: "")
            } else {
                val exception = Exception("product id error:" + payment.productId)
                listener.onPurchaseError(exception)
                return
            }
            logger.info("---start---pay----adyen, pay-url:" + ApJsApi.paymentJson.toString())
        }

        //系统浏览器（schema）－ 0，内置全屏webview - 1，内置半屏webview － 2
        if (payMode == "1") {
            val uri = Uri.parse(payUrl)
            val schemeIntent = Intent(context, PayWebViewActivity::class.java)
            schemeIntent.data = uri
            // Only an Application context gets FLAG_ACTIVITY_NEW_TASK here. In the half-screen
            // branch below, any non-Activity context gets it.
            if (context is Application) {
                schemeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(schemeIntent)
        } else if (payMode == "2") {
            val uri = Uri.parse(payment.payUrl)
            val schemeIntent = Intent(context, PayWebViewHalfScreenActivity::class.java)
            schemeIntent.data = uri
            if (context !is Activity) {
                schemeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(schemeIntent)
        } else {
            //使用系统浏览器支付
            val schemeIntent = Intent(Intent.ACTION_VIEW, Uri.parse(payUrl))
            // The external browser is always started in a new task, whatever the context is.
            schemeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(schemeIntent)
        }
    }

    override fun onActivityResume(activity: Activity) {
        logger.info("---DialogActivityTag----start---pay-----onActivityResume-" + ASDKManager.isStartingPay())

        //支付中、已弹出恢复对话框或已处理回调时直接返回
        if (ASDKManager.isStartingPay() || recoverDialogShown || callbackHandled) {
            return
        }
        // The flag is set before showing, so repeated resumes do not stack dialogs.
        recoverDialogShown = true
        showRecoverDialog(activity)
    }

    override fun checkPurchasesNeedRecover() {
    }

    override fun onActivityPause(activity: Activity) {
        logger.info("---DialogActivityTag----start---pay-----onActivityPause-" + ASDKManager.isStartingPay())
    }

    override fun confirmPurchase(purchase: Purchase, listener: PurchaseConfirmListener) {
        // Nothing needs consuming for web payments, so confirmation succeeds immediately.
        listener.onSucceed(purchase.orderId)
    }

    private fun showRecoverDialog(activity: Activity) {
        // Showing a dialog on a finishing activity would leak its window.
        if (activity.isFinishing) return
        if (payment == null) return
        // The dialog cannot be cancelled, so the user must choose between querying the result and
        // cancelling.
        AlertDialog.Builder(activity)
            .setTitle(R.string.q)
            .setMessage(R.string.p)
            .setPositiveButton(R.string.r) { _, _ ->
                queryPayResult(activity)
            }
            .setNegativeButton(R.string.f) { _, _ ->
                showCancelConfirmDialog(activity)
            }
            .setCancelable(false)
            .show().setCanceledOnTouchOutside(false)
    }

    /**
     * Confirming reports a cancel, while backing out reopens the recover dialog. The user loops
     * between the two until they decide.
     */
    private fun showCancelConfirmDialog(activity: Activity) {
        if (activity.isFinishing) return

        val dialog: Dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.n)
            .setMessage(R.string.m)
            .setPositiveButton(R.string.r) { _, _ ->
                finishWithError(PaymentCanceledException(payment?.orderId ?: "", null))
            }
            .setNegativeButton(R.string.f) { _, _ ->
                showRecoverDialog(activity)
            }
            .show()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
    }

    internal fun queryPayResult(context: Context) {
        // The local copy keeps the coroutine on this payment even if the property is cleared
        // later.
        val payment = payment
        if (payment == null) {
            finishWithError(OrderNotFoundException("null"))
        } else {
            // A new scope is created for each query. It is not tied to any activity lifecycle.
            val coroutineScope = CoroutineScope(Dispatchers.Main)
            coroutineScope.launch {
                orderStatusPoll(DialogActivity.instance ?: context, this@WebChannel, payment)
            }
        }
    }

    internal fun onPaySucceed() {
        // The listener is called before the state is cleared. Clearing afterwards makes later
        // success or error calls no-ops for this payment.
        payListener?.onPurchaseSuccess(
            Purchase(
                payment?.orderId ?: "",
                payment?.productId ?: "",
                payment?.userId ?: "",
                payment?.price ?: "",
                "",
                payment?.channelId ?: 0L,
                "",
                1,
                channelExtraData = null,
                createTime = System.currentTimeMillis()
            )
        )
        this.payListener = null
        this.payment = null
        this.recoverDialogShown = false
        this.callbackHandled = false
    }

    internal fun finishWithError(ex: Throwable) {
        // A null listener means the payment already finished. The error is then dropped, but the
        // state is still reset.
        payListener?.onPurchaseError(ex)
        this.payment = null
        this.payListener = null
        this.recoverDialogShown = false
        this.callbackHandled = false
    }

    companion object {
        // Debug builds may answer on another package's callback scheme
        @JvmField
        var DEBUG_PACKAGE_NAME_NAME: String? = null
        const val COMMON_STATUS_CANCELED = "canceled"
        const val COMMON_STATUS_SUCCEED = "succeed"
    }
}
