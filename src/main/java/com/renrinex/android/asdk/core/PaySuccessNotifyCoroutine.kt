/*
 * Passes a successful purchase's order id to the listener's onSucceed.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.base.Purchase

suspend inline fun PaySuccessNotifyCoroutine(listener: PublicPurchaseListener, purchase: Purchase) {
    listener.onSucceed(purchase.orderId)
}
