/*
 * Runs ASDKManager.confirmAllPurchases with PurchaseSource.Retry. Unlike the scope-taking tasks,
 * it is a no-argument suspend function.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.utils.PurchaseSource

/**
 * 以 Retry 方式调用 confirmAllPurchases 的任务。
 */
internal class RetryAllPurchasesTask : suspend () -> Unit {

    override suspend fun invoke() {
        ASDKManager.confirmAllPurchases(PurchaseSource.Retry)
    }

}
