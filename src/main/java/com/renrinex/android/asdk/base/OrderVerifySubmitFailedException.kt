/*
 * Purchase exception for an order that could not be submitted for verification.
 */
package com.renrinex.android.asdk.base

class OrderVerifySubmitFailedException(private val orderId: String) : PurchaseException("Order '$orderId' submit to verify failed.")
