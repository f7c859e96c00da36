/*
 * Signals SDK use before setup; the no-argument form gives an empty reason.
 */
package com.renrinex.android.asdk.base

class ASDKNotInitializedException(private val reason: String) : ASDKException("ASDK not initialized. reason: $reason") {
    constructor() : this("")
}
