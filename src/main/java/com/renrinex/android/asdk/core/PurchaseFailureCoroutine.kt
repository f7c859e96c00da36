/*
 * A suspend function object that reports NoAvailablePaymentChannelException to the listener's
 * onFailed. The coroutine scope it receives is not used.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.NoAvailablePaymentChannelException
import com.renrinex.android.asdk.base.PublicPurchaseListener
import kotlinx.coroutines.CoroutineScope

internal class PurchaseFailureCoroutine(private val listener: PublicPurchaseListener) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listener.onFailed(NoAvailablePaymentChannelException)
    }
}
