/*
 * Confirms every stored purchase marked as needing confirmation by passing each one to
 * ASDKManager.confirm with the given PurchaseSource. The class is a suspend function that takes a
 * CoroutineScope, so it can be run as a task. Any failure, including a missing database, is logged
 * and reported once as a start_confirm_purchase event whose order_id is "all".
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.database.PurchaseStore
import com.renrinex.android.asdk.core.report.ErrorInfo
import com.renrinex.android.asdk.core.report.datong.DTReportApi
import com.renrinex.android.asdk.core.utils.PurchaseSource
import kotlinx.coroutines.CoroutineScope

internal class ConfirmAllPurchasesTask(
    private val confirmMode: PurchaseSource
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val database = PurchaseStore.database
            // require throws IllegalArgumentException when the store has no database, and the
            // catch below reports that as a failure.
            require(database != null)
            val purchases = database.purchaseDao().listPurchasesNeedConfirm()
                .map { it.toPurchase() }
            // Purchases are confirmed one after another, so a throw from one skips the rest.
            purchases.forEach { purchase -> ASDKManager.confirm(purchase, confirmMode) }
        } catch (ex: Throwable) {
            ASDKManager.logger.warn("${confirmMode.name} confirmAllPurchases error. ${ex.javaClass.name}", ex.message)
            val payChannelId = ASDKManager.channelHolder.currentChannelId()
            val errorInfo = ErrorInfo.putErrorInfo(LinkedHashMap(), ex).apply {
                put("order_id", "all")
                put("pay_channel_id", payChannelId)
            }
            DTReportApi.reportEventAsync("start_confirm_purchase", errorInfo)
        }
    }

}
