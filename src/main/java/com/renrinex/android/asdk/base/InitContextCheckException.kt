/*
 * Context check failure during initialization that uses its text as the message.
 */
package com.renrinex.android.asdk.base

class InitContextCheckException(private val errorMessage: String) : ASDKException(errorMessage)
