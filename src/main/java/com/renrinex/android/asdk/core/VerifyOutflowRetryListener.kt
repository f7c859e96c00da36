/*
 * On failure, posts the retry task again on ASDKManager.retryHandler after 60 seconds, at most 10
 * times as counted by the task's count; success does nothing.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.PublicPurchaseListener

internal typealias VerifyOutflowRetryTask = PurchaseRunnable

internal class VerifyOutflowRetryListener(private val retryTask: VerifyOutflowRetryTask) :
    PublicPurchaseListener {
    override fun onSucceed(orderId: String) {
    }

    override fun onFailed(error: Throwable) {
        if (retryTask.count < 10) {
            ASDKManager.retryHandler.postDelayed(retryTask, 60000)
            retryTask.count++
        }
    }
}
