/*
 * Guest-binding conflict exception that passes its message through unchanged.
 */
package com.renrinex.android.asdk.base

class GuestBindConflictException(message: String) : ASDKException(message)
