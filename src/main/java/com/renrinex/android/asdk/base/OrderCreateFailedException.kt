/*
 * Purchase exception for a failed order creation that keeps the cause.
 */
package com.renrinex.android.asdk.base

class OrderCreateFailedException(private val orderId: String, cause: Throwable?) : PurchaseException("Order '$orderId' create failed.", cause)
