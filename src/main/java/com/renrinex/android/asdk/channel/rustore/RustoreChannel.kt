/*
 * Connects the SDK's payment channel contract to the RuStore pay SDK. init takes app_id from the
 * init params, attaches a RuStorePayContentProvider through a PayContextWrapper carrying that id,
 * stores the client and starts a check for unfinished purchases. pay records the order in
 * currentOrderId and starts a one-step purchase. Its asynchronous listeners turn the store result
 * into an SDK Purchase, or into a PaymentCanceledException for the PayResultCallback.
 * checkPurchasesNeedRecover skips that recorded order and passes other PAID consumables to
 * ASDKManager.tryRecoverPurchases. init must run before confirmPurchase, which fails while
 * billingClientRu is still null.
 */
package com.renrinex.android.asdk.channel.rustore

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.tencent.tddiag.util.RequestUtil
import com.renrinex.android.asdk.base.ASDKPublic
import com.renrinex.android.asdk.base.ChannelInitializeException
import com.renrinex.android.asdk.base.InitContextCheckException
import com.renrinex.android.asdk.base.PayCallback
import com.renrinex.android.asdk.base.PayChannel
import com.renrinex.android.asdk.base.PayChannelInitParams
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.PayResultCallback
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.log.Logger2
import com.renrinex.android.asdk.core.report.beacon.QimeiManager
import com.renrinex.android.asdk.core.report.datong.DTReportApi
import org.json.JSONObject
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.RuStorePayContentProvider
import ru.rustore.sdk.pay.internal.presentation.ui.PayActivity
import ru.rustore.sdk.pay.model.AppUserId
import ru.rustore.sdk.pay.model.DeveloperPayload
import ru.rustore.sdk.pay.model.OrderId
import ru.rustore.sdk.pay.model.PreferredPurchaseType
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.ProductPurchaseResult
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.Purchase
import ru.rustore.sdk.pay.model.RuStorePaymentException
import java.util.regex.Pattern

/**
 * One instance serves both as the pay channel and as the activity lifecycle callback that init
 * registers with the Application.
 */
class RustoreChannel : PayChannel, ASDKPublic, Application.ActivityLifecycleCallbacks {

    /**
     * Order id of the purchase started by pay. handlePurchases compares against it so the
     * in-flight purchase is not recovered a second time, and handlePurchaseResult clears it after
     * a successful result.
     */
    private var currentOrderId: String = ""

    /**
     * Carries a RuStore error message as a plain Exception so it can serve as the cause of a
     * PaymentChannelInternalError.
     */
    class RCCommonError(private val errorMessage: String) : Exception(errorMessage) {

    }

    companion object {
        const val SDK_PAY_SCHEME_KEY = "sdk_pay_scheme_value"
        const val CONSOLE_APP_ID_KEY = "console_app_id_value"
        const val SDK_TYPE_KEY = "internal_config_key"

        /**
         * Kept in the companion, so it is shared by all instances. init sets it, and
         * confirmPurchase reads it only as an initialized flag; pay and checkPurchasesNeedRecover
         * call RuStorePayClient.instance directly.
         */
        var billingClientRu: RuStorePayClient? = null

        /**
         * Maps the store's purchase list to SDK Purchase records for recovery. Entries matching
         * currentOrderId, and entries whose status is not PAID, map to null and are dropped by
         * mapNotNull. Each remaining entry carries its order id, the parsed product id, the
         * invoice id and this channel's id, with 0 where the pay path passes 1.
         */
        private fun handlePurchases(self: RustoreChannel, purchases: List<Purchase>) {
            self.logger.debug("---------" + purchases.size)

            val unknownPurchases = purchases.mapNotNull { purchase ->
                // the purchase currently in progress is handled by the pay callback
                if (purchase.orderId?.value == self.currentOrderId) return@mapNotNull null
                // The product id is parsed from the purchase's toString text, not a typed field.
                // It is null when the text has no productId=Type(value='...') part, and becomes ""
                // in the record below.
                var productId = self.extractField(purchase.toString(), "productId")
                var sandbox = ""
                try {
                    // Set to "true" only when the toString text contains sandbox='true'; otherwise
                    // it stays an empty string in channelExtraData.
                    sandbox = if (purchase.toString().contains("sandbox='true'")) "true" else ""
                } catch (th: Throwable) {
                    th.printStackTrace()
                }
                self.logger.debug("---purchase------ productId : $productId ," + purchase + ", sandbox: " + sandbox )


                // Status is compared through its string form, so only a status that prints exactly
                // PAID is recovered.
                if (purchase.status.toString() == "PAID") {
                    // When orderId is null, JSONObject.put removes the key, so orderId is then
                    // absent from the JSON. subscriptionToken repeats the invoice id.
                    val channelExtraData = JSONObject().apply {
                        put("orderId", purchase.orderId?.value)
                        put("invoiceId", purchase.invoiceId.value)
                        put("productId", self.extractField(purchase.toString(), "productId"))
                        put("purchaseId", purchase.purchaseId)
                        put("subscriptionToken", purchase.invoiceId.value)
                        put("sandbox", sandbox)
                    }
                    val it = purchase
                    com.renrinex.android.asdk.base.Purchase(
                        it.orderId?.value ?: "",
                        productId ?: "",
                        "",
                        "",
                        it.invoiceId.value,
                        self.id,
                        it.orderId?.value ?: "",
                        0,
                        channelExtraData = channelExtraData.toString(),
                        createTime = System.currentTimeMillis()
                    )
                } else {
                    null
                }
            }
            self.logger.debug("---purchase------ unconfirmedPurchases : " + unknownPurchases.size)
            // Recovery is only invoked when at least one PAID entry survived filtering, so an
            // empty store list triggers nothing.
            if (unknownPurchases.isNotEmpty()) {
                ASDKManager.tryRecoverPurchases(self, unknownPurchases)
            }
        }

        private fun handlePurchaseFailure(
            self: RustoreChannel,
            it: Throwable
        ) {
            // A failed purchase query is only logged; no retry happens here, so recovery waits for
            // the next call to checkPurchasesNeedRecover.
            self.logger.debug("-----getPurchases----fail----" + it.message)
        }

        /**
         * Fires the channel_pay_page_launch_result event asynchronously with return code 2.
         * cost_time holds the current time in milliseconds.
         */
        private fun reportPayPageLaunch(self: RustoreChannel) {
            DTReportApi.reportEventAsync(
                "channel_pay_page_launch_result",
                mapOf(
                    "return_code" to "2",
                    "pay_channel_id" to self.id,
                    "cost_time" to System.currentTimeMillis()
                )
            )
        }

        /**
         * Combines the originating Payment with RuStore's result into an SDK Purchase and hands it
         * to the listener. The listener is cast to PayResultCallback, so any other PayCallback
         * throws ClassCastException. The Payment supplies order, product, user, price and channel.
         * The store's own order id is passed separately, as "" when result.orderId is null.
         */
        private fun handlePurchaseResult(
            it: Payment,
            self: RustoreChannel,
            listener: PayCallback,
            result: ProductPurchaseResult
        ) {

            var sandbox = ""
            try {
                // Same text check as in handlePurchases: "true" only when the result's toString
                // contains sandbox='true'.
                sandbox = if (result.toString().contains("sandbox='true'")) "true" else ""
            } catch (th: Throwable) {
                th.printStackTrace()
            }

            // Unlike the recovery path, the product id here comes from the typed result.productId,
            // and orderId is the SDK's order id rather than the store's.
            val channelExtraData = JSONObject().apply {
                put("orderId", it.orderId)
                put("invoiceId", result.invoiceId.value)
                put("productId", result.productId.value)
                put("purchaseId", result.purchaseId.value)
                put("subscriptionToken", result.invoiceId.value)
                put("sandbox", sandbox)
            }

            self.logger.debug("-----pay---success----------channelExtraData-result--sandbox:" + sandbox + "," + result)

            var purchase1 = com.renrinex.android.asdk.base.Purchase(
                it.orderId, it.productId,
                it.userId,
                it.price,
                result.invoiceId.value,
                it.channelId,
                result.orderId?.value ?: "",
                1,
                channelExtraData = channelExtraData.toString(),
                createTime = System.currentTimeMillis()
            )

            self.logger.debug("-----pay---success----------purchase:" + RequestUtil.toJson(purchase1))
            (listener as PayResultCallback).onPurchaseSuccess(
                purchase1
            )

            // Cleared only after the callback returns, so a later checkPurchasesNeedRecover stops
            // skipping this order.
            self.currentOrderId = ""
        }

        /**
         * Whatever the exception type, the listener receives a PaymentCanceledException for the
         * payment's order id; the three branches differ only in their log text.
         */
        private fun handlePurchaseError(
            self: RustoreChannel,
            listener: PayCallback,
            it: Payment,
            throwable: Throwable
        ) {
            if (throwable is RuStorePaymentException.ProductPurchaseException) {
                self.logger.debug("-----pay---ProductPurchaseException----------" + throwable.message)
                (listener as PayResultCallback).onPurchaseError(
                    PaymentCanceledException(it.orderId, null)
                )
                PaymentChannelInternalError(
                    it.channelId, RCCommonError(throwable.message!!)
                )
            } else if (throwable is RuStorePaymentException.ProductPurchaseCancelled) {
                self.logger.debug("-----pay---ProductPurchaseCancelled----------" + throwable.message)
                (listener as PayResultCallback).onPurchaseError(
                    PaymentCanceledException(it.orderId, null)
                )
            } else {
                self.logger.debug("-----pay---ProductPurchaseUnknown----------" + throwable.message)
                (listener as PayResultCallback).onPurchaseError(
                    PaymentCanceledException(it.orderId, null)
                )
                PaymentChannelInternalError(
                    it.channelId, RCCommonError(throwable.message!!)
                )
            }
        }
    }

    /**
     * Assigned in init and returned by getId; it reads 0 until init has run.
     */
    var channelId: Long = 0

    override fun getId(): Long {
        return channelId
    }

    /**
     * Queries only consumable products; the result arrives asynchronously through the listeners
     * below.
     */
    override fun checkPurchasesNeedRecover() {
        RuStorePayClient.instance.purchaseInteractor.getPurchases(ProductType.CONSUMABLE_PRODUCT)
            .addOnSuccessListener { purchases: List<Purchase> ->
                handlePurchases(this, purchases)
            }
            .addOnFailureListener { throwable: Throwable ->
                handlePurchaseFailure(this, throwable)
            }
    }

    /**
     * Makes no call to the store. Once init has set billingClientRu, confirmation succeeds at once
     * with the purchase's order id; before that it fails with an internal error carrying this
     * channel's id.
     */
    override fun confirmPurchase(
        purchase: com.renrinex.android.asdk.base.Purchase,
        listener: PurchaseConfirmListener
    ) {
        if (billingClientRu == null) {
            listener.onFailed(
                PaymentChannelInternalError(
                    id,
                    IllegalStateException("channel not initialized")
                )
            )
            return
        }

        logger.debug("-----confirmPurchase---ok------" + purchase)
        listener.onSucceed(purchase.orderId)
    }

    fun extractAllFields(input: String?): Map<String, String> {
        val result = mutableMapOf<String, String>()
        // Matches name=Type(value='v') groups. For example, "productId=ProductId(value='gem_1')"
        // gives group 1 "productId", group 2 "ProductId" and group 3 "gem_1". Plain pairs such as
        // sandbox='true' do not match, and a repeated name keeps its last value.
        val pattern = Pattern.compile("(\\w+)=([^=,(]+)\\(value='([^']*)'\\)")
        // A null input reaches Pattern.matcher, which throws NullPointerException.
        val matcher = pattern.matcher(input)

        while (matcher.find()) {
            val fieldName = matcher.group(1) // 第一个捕获组是字段名称
            val fieldValue = matcher.group(3) // 第三个捕获组是字段值
            result[fieldName] = fieldValue
        }

        return result
    }

    fun extractField(input: String?, fieldName: String?): String? {
        // Returns null when the field is not found or fieldName is null.
        return extractAllFields(input)[fieldName]
    }

    /**
     * First rejects params whose customParams has no non-empty app_id, then derives the id again
     * from the params' text form. channelId is assigned before that parsing, so it stays set even
     * if parsing throws.
     */
    override fun init(id: Long, context: Context, params: PayChannelInitParams) {
        val customParams = params.customParams
        var consoleAppId = customParams["app_id"]?.toString()
        if (consoleAppId.isNullOrEmpty()) {
            throw ChannelInitializeException()
        }
        channelId = id

        logger.info("------init-----id:" + id + ", " + RequestUtil.toJson(params))

        try {
            // If params prints as {app_id=...}, the wrapper text is stripped, so "{app_id=abc}"
            // becomes "abc". Otherwise customParams.app_id is read from the JSON serialization,
            // and any failure becomes InitContextCheckException.
            if (!params.toString().startsWith("{app_id=") || !params.toString().endsWith("}")) {
                consoleAppId = JSONObject(RequestUtil.toJson(params))
                    .getJSONObject("customParams")
                    .getString("app_id")
            } else {
                consoleAppId = params
                    .toString()
                    .replace("{app_id=", "")
                    .replace("}", "")
            }
            logger.info("------init-----parse-ok:" + consoleAppId)
        } catch (th: Throwable) {
            th.printStackTrace()
            logger.info("----parse--appid--error-----id:" + th.message)
            throw InitContextCheckException("appid not set")
        }

        // The provider is attached by hand, with an empty ProviderInfo and the wrapping context,
        // so it sees a package manager that carries consoleAppId.
        val provider = RuStorePayContentProvider()
        provider.attachInfo(
            PayContextWrapper(
                context,
                consoleAppId
            ), ProviderInfo()
        )
        // The client is stored before the recovery check starts, so confirmPurchase treats the
        // channel as initialized from this point.
        billingClientRu = RuStorePayClient.instance
        checkPurchasesNeedRecover()

        (context.applicationContext as Application).registerActivityLifecycleCallbacks(this)
    }

    /**
     * Builds a developer payload string. For orderId "A1", payUrl "B2", qimei36 "Q" and an empty
     * userId, it reads "isTestEnvironment:false,cp_order_id:A1,origin_order_id:B2,qimei36:Q". A
     * null payUrl appends the text "null" and leaves the store OrderId null.
     */
    override fun pay(context: Context, payment: Payment, listener: PayCallback) {
        currentOrderId = payment.orderId
        var sb = StringBuilder()
        sb.append("isTestEnvironment:false")
        sb.append(",cp_order_id:");
        sb.append(currentOrderId);
        sb.append(",origin_order_id:");

        sb.append(payment.payUrl)
        sb.append(",qimei36:");
        sb.append(QimeiManager.getInstance().getQimei36())

        if (!TextUtils.isEmpty(payment.userId)) {
            sb.append(",userId:");
            sb.append(payment.userId);
        }

        // payUrl becomes the store-side OrderId, and the qimei36 value, or "" when it is null,
        // becomes the AppUserId.
        val params = ProductPurchaseParams(
            ProductId(payment.channelProductId),
            null,
            payment.payUrl?.let { OrderId(it) },
            DeveloperPayload(
                sb.toString()
            ),
            AppUserId(
                QimeiManager.getInstance().getQimei36() ?: ""
            ),
            null
        )
        logger.debug("-----pay---start----------orderId:${payment.orderId}, channelProductId:${
            payment.channelProductId
        },${params.orderId?.value}")

        // Results arrive asynchronously. Success and failure each go to the listener exactly once
        // through the companion handlers.
        RuStorePayClient.instance.purchaseInteractor
            .purchase(
                params,
                preferredPurchaseType = PreferredPurchaseType.ONE_STEP
            )
            .addOnSuccessListener { result: ProductPurchaseResult ->
                handlePurchaseResult(payment, this, listener, result)
            }
            .addOnFailureListener { throwable: Throwable ->
                handlePurchaseError(this, listener, payment, throwable)
            }
    }

    private val logger: Logger2 = LoggerFactory.getLogger("RuStoreChannelTag")

    /**
     * Class names are compared by string, an exact match for PayActivity.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        logger.debug("activity created: ${activity.javaClass.name}")
        if (activity.javaClass.name == PayActivity::class.java.name) {
            // report the pay page launch result when the user backs out of the billing page
            activity.window.callback = ActivityWindowCallback(
                activity,
                {
                    reportPayPageLaunch(this)
                }
            )
        } else if (activity.javaClass.name.contains("PaylibNativeActivity")) {
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        logger.debug("activity destroy: ${activity.javaClass.name}")
        if (activity.javaClass.name == PayActivity::class.java.name) {
        } else if (activity.javaClass.name.contains("PaylibNativeActivity")) {
        }
    }

    override fun onActivityPause(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
        logger.debug("activity paused: ${activity.javaClass.name}")
    }

    override fun onActivityResume(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        logger.debug("activity resumed: ${activity.javaClass.name}")
    }

    override fun onActivityStarted(activity: Activity) {
        logger.debug("activity started: ${activity.javaClass.name}")
    }

    override fun onActivityStopped(activity: Activity) {
        logger.debug("activity stopped: ${activity.javaClass.name}")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onOutsidePayCallback(context: Context, data: Uri) {

    }

}
