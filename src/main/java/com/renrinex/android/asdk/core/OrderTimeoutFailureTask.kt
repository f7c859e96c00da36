/*
 * Fails a purchase listener with OrderHandleTimeoutException built from the stored order ID when
 * it is invoked as a scope-taking suspend task. The listener gets no other call from this task.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.OrderHandleTimeoutException
import com.renrinex.android.asdk.base.PublicPurchaseListener
import kotlinx.coroutines.CoroutineScope

internal class OrderTimeoutFailureTask(
    private val listener: PublicPurchaseListener,
    private val orderId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        listener.onFailed(OrderHandleTimeoutException(orderId))
    }

}
