/*
 * Network failure holding the called method, the server retcode and error text, and the HTTP
 * status and message. All of these are folded into one message string, and only retcode is public.
 */
package com.renrinex.android.asdk.base

class ASDKNetworkException(
        private val method: String,
        val retcode: Int,
        private val errmsg: String,
        private val httpCode: Int,
        private val httpMessage: String,
        cause: Throwable?
) : ASDKException("NetworkError: method='$method', retcode=$retcode, errmsg='$errmsg', httpCode=$httpCode, httpMessage='$httpMessage'", cause) {

    companion object {
        const val DEFAULT_CODE = 0
    }

    /**
     * Repeats the same fields under the class name but leaves out the cause.
     */
    override fun toString(): String {
        return "ASDKNetworkException(method='$method', retcode=$retcode, errmsg='$errmsg', httpCode=$httpCode, httpMessage='$httpMessage')"
    }

}
