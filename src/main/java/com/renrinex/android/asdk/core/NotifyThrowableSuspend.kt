/*
 * Forwards a throwable unchanged to the purchase listener's onFailed.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.PublicPurchaseListener

private suspend fun notifyThrowable(listener: PublicPurchaseListener, error: Throwable) {
    listener.onFailed(error)
}
