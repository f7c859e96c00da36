package com.renrinex.android.asdk.base

/**
 * No pay channel could be created at init or chosen for a purchase.
 */
object NoAvailablePaymentChannelException : PurchaseException("No available payment channel.")
