/*
 * Links a payment channel's PayCallback to a suspended coroutine that waits for a Purchase.
 * Success resumes the coroutine with the purchase. Failure posts the error to the listener on the
 * main thread and resumes with null, so the waiting code tells the two outcomes apart by null.
 * Both paths report the payment result.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.PayCallback
import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.ASDKManager.channelHolder
import com.renrinex.android.asdk.core.ASDKManager.logger
import com.renrinex.android.asdk.core.report.ReportEvents
import com.renrinex.android.asdk.core.thread.ThreadHandlers
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class PayResultCallback(
    private val channelId: Long?, private val orderNo: String, private val payType: String,
    private val continuation: CancellableContinuation<Purchase?>, private val listener: PublicPurchaseListener
) : PayCallback {

    override fun onPurchaseSuccess(purchase: Purchase) {
        logger.info("channel $channelId pay success, ${purchase.orderId}")
        // The reported channel comes from channelHolder, not from channelId, which is only logged.
        ReportEvents.reportPaymentResult(orderNo, payType, channelHolder.currentChannelId(), null)
        continuation.resume(purchase)
    }

    override fun onPurchaseError(error: Throwable) {
        logger.warn("channel $channelId pay fail:${error::class.java.name}, msg: ${error.message}.")
        ThreadHandlers.getMainHandler()!!.post(PurchaseFailureRunnable(listener, error))
        ReportEvents.reportPaymentResult(orderNo, payType, channelHolder.currentChannelId(), error)
        // Each method resumes the continuation, so a channel must call just one of them, once; a
        // second resume throws IllegalStateException.
        continuation.resume(null)
    }
}
