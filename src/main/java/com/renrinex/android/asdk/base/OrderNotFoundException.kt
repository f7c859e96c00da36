/*
 * Reports a missing order; it extends ASDKException directly, not PurchaseException.
 */
package com.renrinex.android.asdk.base

class OrderNotFoundException(private val orderId: String) : ASDKException("Order '$orderId' is not existing.")
