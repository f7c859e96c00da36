/*
 * Fails a purchase listener with the NoAvailablePaymentChannelException object when it is invoked
 * as a scope-taking suspend task.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.NoAvailablePaymentChannelException
import com.renrinex.android.asdk.base.PublicPurchaseListener
import kotlinx.coroutines.CoroutineScope

internal class NoChannelFailureTask(
    private val listener: PublicPurchaseListener
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        listener.onFailed(NoAvailablePaymentChannelException)
    }

}
