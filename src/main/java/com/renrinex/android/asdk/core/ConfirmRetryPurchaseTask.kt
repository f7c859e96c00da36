/*
 * Confirms one given purchase through ASDKManager.confirm, always tagged as PurchaseSource.Retry,
 * when it is invoked as a scope-taking suspend task.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.utils.PurchaseSource
import com.renrinex.android.asdk.base.Purchase
import kotlinx.coroutines.CoroutineScope

internal class ConfirmRetryPurchaseTask(
    private val purchase: Purchase
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        ASDKManager.confirm(purchase, PurchaseSource.Retry)
    }

}
