/*
 * Base class for purchase-flow exceptions, with or without a cause.
 */
package com.renrinex.android.asdk.base

open class PurchaseException : ASDKException {
    constructor(message: String?) : super(message, null)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
}
