/*
 * Fails a purchase listener with ASDKNotInitializedException. The exception carries the message of
 * the last recorded initialization error, or an empty message when there is none.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ASDKNotInitializedException
import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.core.ASDKManager.lastInitError

internal suspend inline fun NotInitNotifyCoroutine(listener: PublicPurchaseListener) {
    listener.onFailed(ASDKNotInitializedException(lastInitError?.message ?: ""))
}
