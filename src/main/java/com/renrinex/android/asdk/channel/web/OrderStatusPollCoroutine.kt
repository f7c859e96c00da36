/*
 * Shows a blocking progress dialog and polls the order's status, reporting the outcome through
 * WebChannel: onPaySucceed when the order is paid, and finishWithError when it fails or the host
 * Activity is finishing. Each round waits its interval and then queries on the IO dispatcher,
 * while the dialogs are created and dismissed on the caller's dispatcher. If the rounds run out
 * with no final status, an alert that cannot be dismissed offers a retry through queryPayResult or
 * a cancel with PaymentCanceledException.
 */
package com.renrinex.android.asdk.channel.web

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import com.renrinex.android.asdk.base.PayFailedException
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.R
import com.renrinex.android.asdk.core.log.LogUtil2
import com.renrinex.android.asdk.core.net.entity.OrderInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Retry hands control back to WebChannel.queryPayResult, which starts the result query again.
 */
private fun onRetryClick(self: WebChannel, context: Context, dialog: DialogInterface, which: Int) {
    self.queryPayResult(context)
}

private fun onCancelClick(self: WebChannel, payment: Payment, dialog: DialogInterface, which: Int) {
    self.finishWithError(PaymentCanceledException(payment.orderId, null))
}

/**
 * 轮询订单状态
 */
internal suspend fun orderStatusPoll(
    context: Context,
    self: WebChannel,
    payment: Payment,
) {
    // A finishing Activity cannot host a dialog, so polling is abandoned and reported as a failure
    // before anything is shown.
    if (context is Activity && context.isFinishing) {
        self.finishWithError(PayFailedException(payment.orderId))
        return
    }
    val dialog = ProgressDialog.show(context, null, context.getString(R.string.l), true, false)

    val maxTimes = ASDKManager.getQueryOrderStatusMaxTimes()
    for (i in 1..maxTimes) {
        // Rounds past the end of the interval list reuse its last entry: with three intervals and
        // maxTimes 5, rounds 1 to 5 use indexes 0, 1, 2, 2, 2. The wait comes before every query,
        // including the first.
        val index = minOf(i - 1, ASDKManager.orderStatusQueryIntervals.lastIndex)
        val interval = ASDKManager.orderStatusQueryIntervals[index] // 获取对应索引位置的间隔时间，如果超出范围则取最后一个
        delay(interval.toLong())
        try {
            LogUtil2.logDebug("--queryOrderInfo--", "------start------orderId:" + payment.orderId)
            // A failed query, or a result that is not an OrderInfo, throws here, and the catch
            // below moves on to the next round.
            val orderInfo = withContext(Dispatchers.IO, queryOrderInfoTask(payment)) as OrderInfo
            LogUtil2.logDebug("--queryOrderInfo--", "------get------orderId status:" + orderInfo.status)
            // Status 4 ends polling as paid and status 3 as failed; any other status keeps
            // polling.
            if (orderInfo.status == 4) {
                self.onPaySucceed()
                dialog.dismiss()
                return
            } else if (orderInfo.status == 3) {
                self.finishWithError(PayFailedException(payment.orderId))
                if (context is Activity && context.isFinishing) {
                    return
                }
                dialog.dismiss()
                return
            }
        } catch (e: Exception) {
            // 查询失败时继续下一次轮询
        }
    }
    // Reached only after every round has passed without status 3 or 4, or at once if maxTimes is
    // below 1.
    if (context is Activity && context.isFinishing) {
        self.finishWithError(PayFailedException(payment.orderId))
        return
    }
    dialog.dismiss()
    val dialog1 = AlertDialog.Builder(context)
        .setTitle(R.string.k)
        .setMessage(R.string.o)
        .setPositiveButton(R.string.g) { dialogInterface, which -> onRetryClick(self, context, dialogInterface, which) }
        .setNegativeButton(R.string.b) { dialogInterface, which -> onCancelClick(self, payment, dialogInterface, which) }
        .setCancelable(false)
        .show()
    dialog1.setCanceledOnTouchOutside(false)
}
