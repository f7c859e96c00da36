/*
 * Connects the SDK's payment layer to the Xiaomi billing client. init stores the channel id,
 * builds and connects a BillingClient, starts a recovery check, and loads product ids so their SKU
 * details fill skuDetailsMap. pay() looks up the SKU, keeps the listener and payment in mutable
 * fields and launches the billing flow. Results arrive later in purchasesListener, which reads
 * those fields to report a Purchase or an error. checkPurchasesNeedRecover hands owned in-app
 * purchases to ASDKManager for recovery, and confirmPurchase consumes one by token; every method
 * that uses billingClient needs init to have run first.
 */
package com.renrinex.android.asdk.channel.mi

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.iap.common.apiHelper.ISkuDetails
import com.renrinex.android.asdk.base.ASDKPublic
import com.renrinex.android.asdk.base.PayCallback
import com.renrinex.android.asdk.base.PayChannel
import com.renrinex.android.asdk.base.PayChannelInitParams
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.PayResultCallback
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.net.entity.Product
import com.renrinex.android.asdk.core.utils.SpUtils
import com.xiaomi.billingclient.api.BillingClient
import com.xiaomi.billingclient.api.BillingFlowParams
import com.xiaomi.billingclient.api.PurchasesUpdatedListener
import com.xiaomi.billingclient.api.SkuDetails
import com.xiaomi.billingclient.api.SkuDetailsParams
import org.json.JSONObject

class MiGlobalPayChannel : PayChannel, ASDKPublic {

    /**
     * Set in init; until then getId returns 0.
     */
    private var channelId: Long = 0L
    override fun getId(): Long = channelId

    /**
     * Created in init; every use dereferences it with !!, so any call before init throws.
     */
    var billingClient: BillingClient? = null
    /**
     * payListener and currentPayment hold only the latest pay() call, and purchasesListener reads
     * them when a result arrives, so a second pay before the first result makes the first result
     * be reported against the second payment.
     */
    var payListener: PayCallback? = null
    var currentPayment: Payment? = null
    /**
     * Keyed by SKU id; querySkuDetails replaces all entries on each non-empty OK response.
     */
    val skuDetailsMap = HashMap<String, ISkuDetails>()

    companion object {
        @JvmField
        val logger = LoggerFactory.getLogger("MiGlobalPayChannel")
        const val KEY_IN_APP_PURCHASE_DATA = "inAppPurchaseData"
        const val KEY_ORDER_ID = "orderId"
        const val KEY_CUSTOM_DATA = "customData"
        const val KEY_USER_ID = "userId"
    }

    /**
     * Receives every billing flow result for this client. On OK each returned purchase is reported
     * as a success whose order, product, user, price and channel ids come from currentPayment,
     * while token and store order id come from the purchase item.
     */
    private val purchasesListener = PurchasesUpdatedListener { billingResult, purchases ->
        val code = billingResult.responseCode
        logger.debug("currentThread.name = " + Thread.currentThread().name)
        logger.debug("onPurchasesUpdated.code = " + code)
        when (code) {
            BillingClient.BillingResponseCode.OK -> {
                // An OK with a null or empty list reports nothing to the listener.
                if (purchases != null && purchases.size > 0) {
                    purchases.forEach { item ->
                        val map = JSONObject()
                        map.put("purchaseToken", item.purchaseToken)
                        map.put("in_app_signature", item.signature)
                        map.put("order_id", item.orderId)
                        // productId in the extra data comes from currentPayment, not from the
                        // purchase item.
                        map.put("productId", currentPayment!!.productId)

                        logger.debug("支付成功, order_id:" + item.orderId)

                        (payListener as PayResultCallback?)?.onPurchaseSuccess(
                            com.renrinex.android.asdk.base.Purchase(
                                currentPayment!!.orderId,
                                currentPayment!!.productId,
                                currentPayment!!.userId,
                                currentPayment!!.price,
                                item.purchaseToken,
                                currentPayment!!.channelId,
                                item.orderId ?: "",
                                channelExtraData = map.toString(),
                                createTime = System.currentTimeMillis(),
                            )
                        )


                    }
                }
            }
            // Code 10 only logs; no callback fires for it.
            10 -> {
                logger.debug("收银台启动")

            }
            // The cancel is reported with the current payment's order id, or an empty string when
            // no payment is set.
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                logger.debug("支付取消")
                (payListener as PayResultCallback?)?.onPurchaseError(
                    PaymentCanceledException(
                        currentPayment?.orderId ?: "", null
                    )
                )
                SpUtils.putSpString(ASDKManager.app, "", "")
            }
            else -> {
                logger.debug("支付失败:${billingResult.debugMessage}")
                (payListener as PayResultCallback?)?.onPurchaseError(
                    PaymentChannelInternalError(
                        id, Throwable(billingResult.debugMessage)
                    )
                )
                SpUtils.putSpString(ASDKManager.app, "", "")
            }
        }
    }
    /**
     * Passed to startConnection in init; it calls checkPurchasesNeedRecover when setup finishes.
     */
    private val billingStateListener = BillingStateListener(this)

    /**
     * Called from init and again from BillingStateListener after setup, whatever the setup code,
     * so it can run twice per init.
     */
    override fun checkPurchasesNeedRecover() {
        logger.error("=====checkPurchasesNeedRecover======mi")

        // Only in-app purchases are queried, matching the SKU type used in querySkuDetails.
        billingClient!!.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                logger.error("=====queryPurchasesAsync======ok, 开始确认:${purchases.size}")
                if (purchases.isNotEmpty()) {
                    val checkList = ArrayList<Purchase>(purchases.size)
                    purchases.forEach {
                        logger.error("=====queryPurchasesAsync======id:${it.orderId}, token:${it.purchaseToken},obfuscatedProfileId:${it.obfuscatedProfileId}")
                        // Product id is the first SKU, or an empty string when skus is null or
                        // empty; for skus ["a", "b"] it is "a".
                        val goodId = it.skus?.run {
                            if (isNotEmpty()) {
                                this.elementAt(0)
                            } else {
                                ""
                            }
                        } ?: ""
                        val map = JSONObject()
                        map.put("purchaseToken", it.purchaseToken)
                        map.put("in_app_signature", it.signature)
                        map.put("order_id", it.orderId)
                        map.put("productId", goodId)

                        // The order id is read from the profile id that pay() set to the SDK order
                        // id; user id and price are left empty, and the channel is this one.
                        val purchase = Purchase(
                            it.obfuscatedProfileId ?: "",
                            goodId,
                            "",
                            "",
                            it.purchaseToken ?: "",
                            id,
                            it.orderId ?: "",
                            0,
                            channelExtraData = map.toString(),
                            createTime = System.currentTimeMillis()
                        )
                        checkList.add(purchase)
                    }
                    // Reached only when at least one purchase was found, so an empty result makes
                    // no recovery call.
                    ASDKManager.tryRecoverPurchases(this, checkList)
                }
            } else {
                logger.debug("=====checkPurchasesNeedRecover======mi----done-fail---${billingResult.responseCode}")
            }
        }
    }


    /**
     * Consuming by token lets the product be bought again; success reports the SDK order id, and
     * failure wraps the response code and debug message in MiChannelPayException.
     */
    override fun confirmPurchase(purchase: Purchase, listener: PurchaseConfirmListener) {
        logger.error("=====confirmPurchase=start=====orderId:${purchase.orderId},token:${purchase.token}")
        billingClient!!.consumeAsync(
            purchase.token
        ) { billingResult, consumeToken ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                logger.debug("确认成功，您可再次发起购买, token:${purchase.token},orderId:${purchase.orderId}, productId:${purchase.productId}")

                listener.onSucceed(purchase.orderId)
            } else {
                listener.onFailed(
                    MiChannelPayException(
                        billingResult.responseCode,
                        billingResult.debugMessage,
                        Throwable(
                            billingResult.debugMessage
                        )
                    )
                )

            }
        }
    }


    /**
     * Must run before pay, confirmPurchase, checkPurchasesNeedRecover or querySkuDetails, because
     * it creates billingClient.
     */
    override fun init(id: Long, context: Context, params: PayChannelInitParams) {
        channelId = id

        val appId = params.customParams["app_id"]?.run {
            toString()
        }

        // Built on the application context, not the passed one; purchasesListener receives all
        // billing flow results.
        billingClient =
            BillingClient.newBuilder(ASDKManager.app).setListener(purchasesListener).build()

        // Connection setup is asynchronous, so the recovery check on the next line starts before
        // setup finishes, and the listener starts another when it does.
        billingClient!!.startConnection(billingStateListener)

        checkPurchasesNeedRecover()

        logger.debug("start requestForData goods")

        // Product ids from the SDK's list are passed to querySkuDetails; on failure nothing is
        // queried, so pay() uses its fallback SKU.
        ASDKManager.getProducts(object : ValueGetListener<List<Product>> {
            override fun onFailed(throwable: Throwable) {
                logger.debug("requestForData,error:${throwable.message}")
            }

            override fun onSucceed(values: List<Product>) {
                logger.debug("requestForData,good done,size:${values.size}")
                val data = ArrayList<String>()
                values.forEach {
                    data.add(it.id)
                    logger.debug("requestForData,good:${it.id}")
                }

                querySkuDetails(data)

            }
        })
    }

    override fun pay(context: Context, mPayment: Payment, listener: PayCallback) {
        logger.debug("start pay product:${mPayment.productId}, orderId:${mPayment.orderId}")
        // If no details were loaded for the product, a bare SkuDetails holding only the product id
        // is used, so the billing flow is still launched.
        val skuDetails = skuDetailsMap[mPayment.productId] as SkuDetails? ?: run {
            logger.debug("no such sku :${mPayment.productId}, orderId:${mPayment.orderId}")
            SkuDetails().apply {
                this.sku = mPayment.productId
            }
        }
        this.payListener = listener
        currentPayment = mPayment

        // The user id goes in as account id and the order id as profile id;
        // checkPurchasesNeedRecover reads the profile id back as the order id.
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .setObfuscatedAccountId(currentPayment!!.userId)
            .setObfuscatedProfileId(currentPayment!!.orderId)
            .build()


        // The billing flow needs an Activity; otherwise the error goes straight to the listener,
        // which is cast to PayResultCallback.
        if (context is Activity) {
            logger.debug("start launchBillingFlow:${billingFlowParams.obfuscatedProfileId}")
            billingClient!!.launchBillingFlow(context, billingFlowParams)
        } else {
            (listener as PayResultCallback).onPurchaseError(
                Throwable(
                    "pay context must be Activity, orderId:${currentPayment!!.orderId}"
                )
            )
        }
    }

    override fun onActivityResume(activity: Activity) {

    }

    override fun onActivityPause(activity: Activity) {

    }

    override fun onOutsidePayCallback(context: Context, data: Uri) {

    }

    /**
     * Requests in-app details for the given ids. On OK with a non-empty list the map is cleared
     * and refilled, skipping null entries. On an empty list or an error the previous entries stay.
     */
    fun querySkuDetails(skuList: List<String>) {
        logger.debug("querySkuDetails start:${skuList.size}")
        val querySkuDetailsParamsBuilder = SkuDetailsParams.newBuilder()
        querySkuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient!!.querySkuDetailsAsync(querySkuDetailsParamsBuilder.build()) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (skuDetailsList != null && skuDetailsList.isNotEmpty()) {
                    logger.debug("bill skuDetailsList is ok:${skuDetailsList.size}")
                    skuDetailsMap.clear()
                    skuDetailsList.forEach {
                        if (it != null) {
                            skuDetailsMap[it.sku] = it
                            logger.debug("skuDetailsList add:${it.sku}")
                        }
                    }
                } else {
                    logger.debug("bill skuDetailsList is null")
                }
            } else {
                logger.warn("get error:${billingResult.debugMessage}")
            }
        }
    }
}
