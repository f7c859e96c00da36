/*
 * Purchase exception for an order whose handling ran out of time.
 */
package com.renrinex.android.asdk.base

class OrderHandleTimeoutException(private val orderId: String) : PurchaseException("Order '$orderId' handle timeout.")
