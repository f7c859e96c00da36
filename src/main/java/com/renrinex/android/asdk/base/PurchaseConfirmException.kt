/*
 * A purchase error for a failed confirm, carrying the caller's message.
 */
package com.renrinex.android.asdk.base

class PurchaseConfirmException(message: String) : PurchaseException(message)
