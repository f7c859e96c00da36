/*
 * Purchase exception for a cancelled payment that keeps the cause.
 */
package com.renrinex.android.asdk.base

class PaymentCanceledException(private val orderId: String, cause: Throwable?) : PurchaseException("Payment for the order '$orderId' has been canceled.", cause)
