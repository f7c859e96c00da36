/*
 * Purchase exception for an order that failed verification.
 */
package com.renrinex.android.asdk.base

class OrderVerifyFailedException(private val orderId: String) : PurchaseException("Order '$orderId' verify failed.")
