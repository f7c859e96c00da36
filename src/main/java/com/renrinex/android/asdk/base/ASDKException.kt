/*
 * Base SDK exception carrying a message and an optional cause.
 */
package com.renrinex.android.asdk.base

open class ASDKException : Exception {
    constructor(message: String?) : super(message, null)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
}
