/*
 * Tells the caller's listener that the order was canceled because the channel-selection dialog was
 * closed.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.CloseChannelSelectDialogException
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.PublicPurchaseListener

internal class PaymentCanceledNotifier(
    private val listener: PublicPurchaseListener,
    private val orderId: String
) {

    fun run() {
        // Cancellation is delivered through onFailed as an exception.
        listener.onFailed(PaymentCanceledException(orderId, CloseChannelSelectDialogException))
    }
}
