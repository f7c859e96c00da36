/*
 * Verifies again, as a retry, the purchase held by a PurchaseRunnable. Each run is logged, and a
 * VerifyOutflowRetryCallback wrapped around the same runnable receives the result.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.utils.PurchaseSource
import kotlinx.coroutines.CoroutineScope

/**
 * Lets VerifyOutflowRetryListener be built under the callback name used below.
 */
internal typealias VerifyOutflowRetryCallback = VerifyOutflowRetryListener

internal class VerifyOutflowRetryRunTask(
    private val runnable: PurchaseRunnable
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        ASDKManager.logger.info("VerifyOutflowRetryTask run")
        val purchase = runnable.purchase
        ASDKManager.verifyPurchase(purchase, PurchaseSource.Retry, VerifyOutflowRetryCallback(runnable), true)
    }

}
