/*
 * Purchase exception for guests who may not buy; it never has a cause.
 */
package com.renrinex.android.asdk.base

class GuestPurchaseNotAllowedException(message: String) : PurchaseException(message, null)
