/*
 * Hands a new RetryAllPurchasesTask to ASDKManager.invokeAfterInitialized as a no-argument suspend
 * block.
 */
package com.renrinex.android.asdk.core

import kotlinx.coroutines.CoroutineScope

internal class RetryAllAfterInitTask : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        ASDKManager.invokeAfterInitialized(RetryAllPurchasesTask())
    }

}
