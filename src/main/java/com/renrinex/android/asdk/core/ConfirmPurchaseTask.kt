/*
 * Marks one purchase as confirmed in the local purchase store. It then reports the confirmation
 * and logs success, both under the given source's name.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.database.PurchaseStore
import com.renrinex.android.asdk.core.report.ReportEvents
import com.renrinex.android.asdk.core.utils.PurchaseSource

internal class ConfirmPurchaseTask(
    private val purchase: Purchase,
    private val confirmType: PurchaseSource,
    private val purchaseId: String
) {
    fun run() {
        // A store failure is only logged, so the report and the success log below still run even
        // when marking fails.
        try {
            PurchaseStore.markConfirmed(purchase)
        } catch (cause: Throwable) {
            ASDKManager.logError("${confirmType.name} markPurchaseAsSDKConfirmed, failed", cause)
        }
        ReportEvents.reportConfirmPurchaseResult(purchase, confirmType, null)
        ASDKManager.logger.info("${confirmType.name} sdk start--confirm--- purchase: $purchaseId success.")
    }

}
