/*
 * Confirmation callback that gives the order id on success or a throwable on failure.
 */
package com.renrinex.android.asdk.base

interface PurchaseConfirmListener : ASDKPublic {
    fun onSucceed(orderId: String)
    fun onFailed(throwable: Throwable)
}
