/*
 * Reports a failure to the purchase listener with the throwable that the shared ref holds at the
 * moment of the call.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.PublicPurchaseListener
import kotlin.jvm.internal.Ref

private suspend fun notifyFailedRef(
    listener: PublicPurchaseListener,
    errorRef: Ref.ObjectRef<Throwable>
) {
    listener.onFailed(errorRef.element)
}
