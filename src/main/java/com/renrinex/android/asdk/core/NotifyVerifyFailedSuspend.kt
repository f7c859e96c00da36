/*
 * Reports a failed verification submit by wrapping the message in an
 * OrderVerifySubmitFailedException and passing it to the listener's onFailed.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.OrderVerifySubmitFailedException
import com.renrinex.android.asdk.base.PublicPurchaseListener

private suspend fun notifyVerifyFailed(listener: PublicPurchaseListener, message: String) {
    listener.onFailed(OrderVerifySubmitFailedException(message))
}
