/*
 * Reports a successful purchase to the listener by passing only its order id.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.base.Purchase

private suspend fun notifySucceed(
    listener: PublicPurchaseListener,
    purchase: Purchase
) {
    listener.onSucceed(purchase.orderId)
}
