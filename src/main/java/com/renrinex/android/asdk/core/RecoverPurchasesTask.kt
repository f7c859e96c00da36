/*
 * Rebuilds local records for outstanding channel purchases that the local database lacks. It
 * queries the server in one batch for the missing orders, with bounded retries. Each order is then
 * reported, handed to a retry confirmation, or stored with a check result. Afterwards it may
 * resubmit purchases for verification, and it confirms all purchases with the Retry source.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.PayChannel
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.database.PurchaseStore
import com.renrinex.android.asdk.core.net.entity.OrderInfo
import com.renrinex.android.asdk.core.report.ErrorInfo
import com.renrinex.android.asdk.core.report.ReportEvents
import com.renrinex.android.asdk.core.utils.PurchaseSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class RecoverPurchasesTask(
    orderIds: List<String>,
    outstandingPurchases: List<Purchase>,
    channel: PayChannel
) {
    private val orderIds: List<String> = orderIds
    private val recoveredPurchases: List<Purchase> = outstandingPurchases
    private val channel: PayChannel = channel


    /**
     * PurchaseStore.database must already be set; otherwise require throws
     * IllegalArgumentException.
     */
    suspend fun CoroutineScope.run() {
        val db = PurchaseStore.database
        require(db != null)
        // Indexes local rows by order id; if an id appears twice, the last row listed wins.
        val map = HashMap<String, Purchase>()
        db.purchaseDao().listPurchasesByIds(orderIds).forEach {
            map[it.orderId] = it.toPurchase()

        }
        val needRecoverPurchases = mutableListOf<Purchase>()
        // Only outstanding purchases with no local row are recovered. For example, outstanding A
        // and B with only A stored leaves just B.
        for (outstandingPurchase in recoveredPurchases) {
            val dbPurchase = map[outstandingPurchase.orderId]
            if (dbPurchase == null) {
                ASDKManager.logger.info(" MiGlobalPayChannel tryRecoverPurchases:" + outstandingPurchase.orderId + ", dbPurchase not found")
                needRecoverPurchases.add(outstandingPurchase)
            }
        }

        var orderInfoMap: Map<String, OrderInfo>? = null
        var lastQueryOrderLocalErrorMsg: Throwable? = null
        // The label lets a successful query leave repeat early. Each failure waits one interval,
        // chosen by index modulo the list size, so with three intervals the fourth attempt reuses
        // the first. The wait also follows the last failed attempt.
        run breakLabel@{
            repeat(ASDKManager.getQueryOrderStatusMaxTimes()) { index ->
                try {
                    orderInfoMap = ASDKManager.batchQueryOrderInfo(needRecoverPurchases.map { it.orderId })
                    return@breakLabel
                } catch (cause: Throwable) {
                    ASDKManager.logger.error("MiGlobalPayChannel query order info failed", cause)
                    lastQueryOrderLocalErrorMsg = cause
                }
                val interval =
                    ASDKManager.orderStatusQueryIntervals[index % ASDKManager.orderStatusQueryIntervals.size]
                delay(interval.toLong())
            }
        }
        // Null here means every attempt failed, or the max-times count was zero or less. A single
        // report then covers all orders, and nothing is rebuilt or confirmed.
        if (orderInfoMap == null) {
            ReportEvents.reportOrderRecover(
                "all", -1,
                "QueryOrderInfoFailed",
                lastQueryOrderLocalErrorMsg?.message ?: ""
            )
            return
        }
        var hasBuyOrder = false
        needRecoverPurchases.forEach { purchase ->
            val serverOrderInfo = orderInfoMap?.get(purchase.orderId)
            when {
                serverOrderInfo == null -> {
                    ReportEvents.reportOrderRecover(purchase.orderId, -1, "OrderLocalOnly", "")
                }

                // paid on the SDK side, but the server reports the payment as failed
                serverOrderInfo.status == 3 -> {
                    // Runs as a child of this scope, so the retry confirmation proceeds alongside
                    // the rest of the loop.
                    launch {
                        ConfirmRetryPurchaseTask(purchase)(this)
                    }
                    ReportEvents.reportOrderRecover(
                        purchase.orderId,
                        -1,
                        "SDKPaidButServerPayFailed",
                        ""
                    )
                }

                else -> {
                    try {
                        // checkRes is 1 only when the server order's verifyStatus is 1 and the
                        // channel's is not 1 or the channel is unknown. Every other case stores 2.
                        val checkRes = if (serverOrderInfo.verifyStatus == 1) {
                            val channelInfo = ASDKManager.getChannelInfoById(channel.getId())
                            if (channelInfo?.verifyStatus == 1) {
                                2
                            } else {
                                hasBuyOrder = true
                                1
                            }
                        } else {
                            2
                        }
                        val filledPurchase =
                            ASDKManager.fillPurchaseByOrderInfo(purchase, serverOrderInfo, channel.getId())
                        val database = PurchaseStore.database
                        require(database != null)
                        database.purchaseDao().insertPurchase(
                            PurchaseStore.toEntity(filledPurchase, checkRes)
                        )
                        ReportEvents.reportOrderRecover(purchase.orderId, checkRes, "", "")
                    } catch (cause: Throwable) {
                        ASDKManager.logger.error("rebuild order database failed.", null)
                        ReportEvents.reportOrderRecover(
                            purchase.orderId,
                            -1,
                            ErrorInfo.describeException(cause),
                            cause.cause?.run { "${cause.message}/${this.message}" } ?: cause.message ?: ""
                        )
                    }
                }
            }
        }

        if (hasBuyOrder) {
            ASDKManager.resubmitNeedVerifyPurchases()
        }
        // Every path that gets past the query reaches this confirmation, whether or not any order
        // was rebuilt.
        run {
            ASDKManager.confirmAllPurchases(PurchaseSource.Retry)
        }
    }
}
