/*
 * Parses a verify response on the JNI handler thread. It checks the status code, reads the ApiRsp
 * envelope and its retcode, Base64-decodes data into a map with iv and value, and lets NetCore
 * turn those into the JSON for VerifyRsp. Each step either passes its result on or resumes the
 * continuation with an exception and returns. The finally block closes the HTTP Response on every
 * path.
 */
package com.renrinex.android.asdk.core.net.service

import android.util.Base64

import com.renrinex.android.asdk.base.NetworkExceptionFactory
import com.renrinex.android.asdk.core.NetCore
import com.renrinex.android.asdk.core.log.Logger2
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.entity.ApiRsp
import com.renrinex.android.asdk.core.net.entity.VerifyRsp
import com.renrinex.android.asdk.core.utils.JsonUtil

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.decodeFromString

import okhttp3.Response

/**
 * Built by NetCallbackImpl.onResponse; run() must be its only reader of the Response, since it
 * consumes the body and closes it.
 */
internal class VerifyRunnable(
    private val continuation: CancellableContinuation<Any>,
    private val response: Response,
    private val logger: Logger2
) : Runnable {
    override fun run() {
        try {
            // 检查协程是否仍然活跃
            if (!continuation.isActive) return
            
            // For status 500, the caller receives createHttpError(500, "verify", message); the
            // body is never read.
            if (response.code != 200) {
                logger.debug("method: verify, onFailure: ${response.code}, onFailure: ${response.message}")
                val e = NetworkExceptionFactory.createHttpError(
                    response.code,
                    "verify",
                    response.message
                )
                continuation.resumeWithException(e)
                return
            }

            NetManager.captureQimei(response)
            val string = response.body?.string()
            // A missing body at status 200 is still reported as an HTTP error, with code 200.
            if (string == null) {
                logger.debug("method: verify, onFailure: string is null")
                val e = NetworkExceptionFactory.createHttpError(
                    response.code,
                    "verify",
                    response.message
                )
                continuation.resumeWithException(e)
                return
            }

            // This ApiRsp local hides the Response property inside the try block only; the finally
            // below closes the original Response.
            val response: ApiRsp
            try {
                response = JsonUtil.json.decodeFromString<ApiRsp>(string)
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
                return
            }

            // Server-side rejection: a non-zero retcode is turned into a retcode error with the
            // server's errmsg.
            if (response.retcode != 0) {
                logger.debug("method: verify, onFailure: ${response.retcode} msg: ${response.errmsg}")
                val e = NetworkExceptionFactory.createRetcodeError(
                    response.retcode,
                    "verify",
                    response.errmsg
                )
                continuation.resumeWithException(e)
                return
            }

            val data = response.data
            val decode = Base64.decode(data, Base64.DEFAULT)
            val str = String(decode)
            val urlParams: Map<String, Any>
            try {
                urlParams = JsonUtil.decodeStringMap(str)
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
                return
            }

            // Absent keys become the text "null" through toString() rather than failing at this
            // point.
            val iv = urlParams["iv"].toString()
            val value = urlParams["value"].toString()
            val string2 =
                if ("verify" == "init_asdk") {
                    NetCore.getInitGZipResponseString(value, iv).replace("\u0007", "")
                } else {
                    NetCore.getGZipResponseString(value, iv).replace("\u0007", "")
                }
            val verifyRsp: VerifyRsp
            try {
                verifyRsp = JsonUtil.json.decodeFromString<VerifyRsp>(string2)
            } catch (e: Throwable) {
                // A VerifyRsp decoding failure is passed through as-is; only HTTP and retcode
                // failures go through NetworkExceptionFactory.
                continuation.resumeWithException(e)
                return
            }
            // 回调结果
            continuation.resume(verifyRsp)
           

        } catch (e: Throwable) {
            // Catches anything not handled above, such as Base64.decode rejecting malformed data,
            // after printing its stack trace.
            e.printStackTrace()
            // 捕获任何其他异常
            continuation.resumeWithException(e)
        } finally {
            response.close()
        }
    }

}
