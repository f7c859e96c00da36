/*
 * Bridges a purchase-confirmation listener to a suspended coroutine through the given
 * continuation. On success, ConfirmPurchaseTask runs on the IO dispatcher, and its job completion
 * is handed to UnitResumeCallback built around the continuation. On failure, the error is logged
 * and reported and the continuation resumes at once with Unit.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import com.renrinex.android.asdk.core.report.ReportEvents
import com.renrinex.android.asdk.core.utils.PurchaseSource
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ConfirmPurchaseCallback(
    private val purchase: Purchase,
    private val channel: PurchaseSource,
    private val continuation: CancellableContinuation<Unit>
) : PurchaseConfirmListener {

    override fun onSucceed(orderId: String) {
        // A new scope is created on each call, so the job is not bound to any caller scope; the
        // completion handler fires on normal finish, failure or cancellation.
        CoroutineScope(Dispatchers.IO).launch {
            ConfirmPurchaseTask(
                purchase,
                channel,
                orderId
            ).run()
        }.invokeOnCompletion(UnitResumeCallback(continuation))
    }

    override fun onFailed(throwable: Throwable) {
        ASDKManager.logError("${channel.name} sdk start--confirm------ purchase: ${purchase.orderId} failed", throwable)
        ReportEvents.reportConfirmPurchaseResult(purchase, channel, throwable)
        // 继续处理确认失败的情况
        continuation.resume(Unit)
    }
}
