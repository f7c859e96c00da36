/*
 * Builds network exceptions for two cases. HTTP failures are marked by retcode -1 and an empty
 * errmsg. Server retcode errors are marked by HTTP code 200 and an empty HTTP message.
 */
package com.renrinex.android.asdk.base

object NetworkExceptionFactory {

    @JvmStatic
    fun createHttpError(httpCode: Int, method: String, httpMessage: String): ASDKNetworkException {
        return ASDKNetworkException(method, -1, "", httpCode, httpMessage, null)
    }

    @JvmStatic
    fun createRetcodeError(retcode: Int, method: String, errmsg: String): ASDKNetworkException {
        return ASDKNetworkException(method, retcode, errmsg, 200, "", null)
    }

}
