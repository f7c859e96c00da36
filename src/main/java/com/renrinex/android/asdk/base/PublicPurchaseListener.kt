/*
 * Purchase result callback that gives the order id on success or the error on failure.
 */
package com.renrinex.android.asdk.base

interface PublicPurchaseListener : ASDKPublic {
    fun onSucceed(orderId: String)
    fun onFailed(error: Throwable)
}
