/*
 * Signals that login was cancelled, with the reason in the message.
 */
package com.renrinex.android.asdk.base

class CancelLoginException(reason: String) : ASDKException("login cancel, reason: $reason")
