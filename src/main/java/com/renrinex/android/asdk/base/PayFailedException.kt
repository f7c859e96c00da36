/*
 * Purchase exception for an order whose payment failed.
 */
package com.renrinex.android.asdk.base

class PayFailedException(private val orderId: String) : PurchaseException("Order '$orderId' pay failed.")
