/*
 * Builds analytics event maps for the purchase flow and sends each one through
 * DTReportApi.reportEventAsync. The first access to the object runs init, which registers
 * foreground and background reporters with AppLifecycleManager and starts the heartbeat loop.
 * Methods that take a Throwable begin with ErrorInfo.putErrorInfo and then add their own keys.
 * reportOrderRecover instead takes the code and message as given.
 */
package com.renrinex.android.asdk.core.report

import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.manager.AppLifecycleManager
import com.renrinex.android.asdk.core.net.entity.GetPayListRsp
import com.renrinex.android.asdk.core.net.entity.GetProductRsp
import com.renrinex.android.asdk.core.utils.PurchaseSource
import com.renrinex.android.asdk.core.report.datong.DTReportApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ReportEvents {
    val sessionMode: Int = 0

    /**
     * Wall-clock epoch seconds taken when the object is first initialized. The heartbeat subtracts
     * this from the current time to get the session duration.
     */
    val startTime = System.currentTimeMillis() / 1000

    init {
        // Register the foreground and background listeners with the lifecycle manager
        val logger = AppLifecycleManager.logger
        val foregroundReporter = ForegroundReporter()
        val inListeners = AppLifecycleManager.foregroundListeners
        logger.info("addInListener callback len: {}. addIsBackgroundListen {}", inListeners.size, foregroundReporter)
        // A fresh reporter is created here, so contains finds an existing entry only if
        // ForegroundReporter defines equality.
        if (!inListeners.contains(foregroundReporter)) {
            inListeners.add(foregroundReporter)
        }
        val backgroundReporter = BackgroundReporter()
        val outListeners = AppLifecycleManager.backgroundListeners
        logger.info("addOutListener callback len: {}. addIsBackgroundListen {}", outListeners.size, backgroundReporter)
        if (!outListeners.contains(backgroundReporter)) {
            outListeners.add(backgroundReporter)
        }
        // Runs once per process, because an object's init runs once. The scope is not stored, so
        // this code keeps no handle to cancel the loop.
        CoroutineScope(Dispatchers.IO).launch { HeartbeatCoroutine.heartbeat() }

    }

    fun reportConfirmPurchaseResult(purchase: Purchase, source: PurchaseSource, e: Throwable?) {
        val map = ErrorInfo.putErrorInfo(LinkedHashMap(), e)
        map["order_id"] = purchase.orderId
        map["source"] = source.name
        map["product_id"] = purchase.productId
        map["pay_channel_id"] = purchase.channelId
        DTReportApi.reportEventAsync("sdk_confirm_purchase_result", map)
    }

    fun reportPayChannelList(rsp: GetPayListRsp?, e: Throwable?) {
        val map = ErrorInfo.putErrorInfo(LinkedHashMap(), e)
        // The count falls back to 0 when the response or its channel list is null.
        map["channels_size"] = rsp?.channels?.size ?: 0
        if (rsp != null) {
            // These keys are set only for a non-null response. An empty or null channel list
            // becomes "", otherwise the mapped list's toString, such as "[A, B]".
            map["pay_channel_class_name_list"] = rsp.channels.let { if (it.isNullOrEmpty()) "" else it.map { channel -> channel.className }.toString() }
            map["pay_channel_channel_id_list"] = rsp.channels.let { if (it.isNullOrEmpty()) "" else it.map { channel -> channel.id }.toString() }
        }

        DTReportApi.reportEventAsync(
                "get_pay_channel_list",
                map,
        )
    }

    /**
     * Takes the code and message as strings rather than a Throwable, so this event has no
     * error_stack key.
     */
    fun reportOrderRecover(orderId: String, recoveredStatus: Int, returnCode: String, errMsg: String) {
        val map: MutableMap<String, Any?> =
                mutableMapOf(
                        "order_id" to orderId,
                        "return_code" to returnCode,
                        "recovered_status" to recoveredStatus,
                )
        map["error_msg"] = errMsg
        DTReportApi.reportEventAsync("order_recover", map)
    }

    fun reportVerifyResult(orderId:String, productId: String, source: PurchaseSource, payChannelId: String, payStatus: Int?, e: Throwable?) {
        val map = ErrorInfo.putErrorInfo(LinkedHashMap(), e)
        map["order_id"] = orderId
        map["product_id"] = productId
        map["source"] = source.name
        map["pay_channel_id"] = payChannelId
        // A null status is sent as an empty string instead of being left out.
        map["pay_status"] = (payStatus?:"")
        DTReportApi.reportEventAsync("verify_result", map)
    }

    fun reportPaymentResult(orderId:String, productId: String, payChannelId: String, e: Throwable?) {
        val map = ErrorInfo.putErrorInfo(LinkedHashMap(), e)
        map["order_id"] = orderId
        map["product_id"] = productId
        map["pay_channel_id"] = payChannelId
        DTReportApi.reportEventAsync("payment_result", map)
    }

    /**
     * The defaults let a success report leave out both the error and the unconfirmed order list.
     */
    fun reportPurchaseResult(orderId: String, productId: String, payChannelId: String, e: Throwable? = null, unconfirmedOrders: String = "") {
        val map = ErrorInfo.putErrorInfo(LinkedHashMap(), e)
        map["order_id"] = orderId
        map["product_id"] = productId
        map["pay_channel_id"] = payChannelId
        map["unconfirmed_order_list"] = unconfirmedOrders
        DTReportApi.reportEventAsync("purchase_result", map)

    }

    fun reportProducts(ids: List<String>, rsp: GetProductRsp?, e: Throwable?) {
        val map = ErrorInfo.putErrorInfo(LinkedHashMap(), e)
        map["request_list"] = ids.toString()
        // result_size and result_products_list are added only for a non-empty product map. The
        // list is built from the ids of the map's values.
        rsp?.products?.let {
            if (it.isNotEmpty()) {
                map["result_size"] = it.size
                map["result_products_list"] = it.values.map { it.id }.toString()
            }
        }

        DTReportApi.reportEventAsync("get_products", map)
    }
}
