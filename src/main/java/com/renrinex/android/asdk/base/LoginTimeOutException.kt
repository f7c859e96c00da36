/*
 * An SDK error for a login that timed out, with a fixed message.
 */
package com.renrinex.android.asdk.base

class LoginTimeOutException : ASDKException("Login timeout.")
