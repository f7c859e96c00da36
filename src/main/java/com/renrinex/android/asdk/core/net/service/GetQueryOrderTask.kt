/*
 * Converts a query_order HTTP response into a QueryOrderRsp for the suspended caller. Each check
 * fails fast by resuming with an exception and returning: a non-200 status, an unparsable ApiRsp
 * envelope, a non-zero retcode, a bad inner map, or an unparsable final JSON. On success, the
 * Base64 data holds an iv and value pair, which NetCore turns into the response text after one
 * control character is stripped.
 */
package com.renrinex.android.asdk.core.net.service

import android.util.Base64
import com.renrinex.android.asdk.base.NetworkExceptionFactory
import com.renrinex.android.asdk.core.NetCore
import com.renrinex.android.asdk.core.log.Logger2
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.entity.ApiRsp
import com.renrinex.android.asdk.core.net.entity.QueryOrderRsp
import com.renrinex.android.asdk.core.utils.JsonUtil
import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.decodeFromString
import okhttp3.Response
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.text.Charsets

/**
 * QueryOrderCallback posts this to the JNI handler thread; it owns the response from then on.
 */
internal class GetQueryOrderTask(
    private val continuation: CancellableContinuation<Any?>,
    val response: Response,
    val logger: Logger2
) : Runnable {

    override fun run() {
        try {
            // When the caller has gone away, the body is left unread and is only closed.
            if (continuation.isActive) {
                // A status such as 404 resumes with createHttpError(404, "query_order", message)
                // before the body is touched.
                if (response.code != 200) {
                    logger.debug("method: query_order, onFailure: ${response.code}, onFailure: ${response.message}")
                    continuation.resumeWithException(
                        NetworkExceptionFactory.createHttpError(
                            response.code,
                            "query_order",
                            response.message
                        )
                    )
                    return
                }
                NetManager.captureQimei(response)
                // Reading the body here is a one-shot operation; a null body is handled by the run
                // block below.
                response.body?.string()?.let { body ->
                    val jsonString = body
                    val rsp = try {
                        JsonUtil.json.decodeFromString<ApiRsp>(jsonString)
                    } catch (e: Throwable) {
                        continuation.resumeWithException(e)
                        return
                    }
                    // Server-side rejection: for example, retcode 2 with errmsg "x" becomes
                    // createRetcodeError(2, "query_order", "x").
                    if (rsp.retcode != 0) {
                        logger.debug("method: query_order, onFailure: ${rsp.retcode} msg: ${rsp.errmsg}")
                        continuation.resumeWithException(
                            NetworkExceptionFactory.createRetcodeError(
                                rsp.retcode,
                                "query_order",
                                rsp.errmsg
                            )
                        )
                        return
                    }
                    // The data field is Base64 text whose UTF-8 bytes form a JSON object with iv
                    // and value entries.
                    val decodedSrcString = Base64.decode(rsp.data, Base64.DEFAULT)
                        .let { String(it, Charsets.UTF_8) }
                    val resultMap = try {
                        JsonUtil.decodeStringMap(decodedSrcString)
                    } catch (e: Throwable) {
                        continuation.resumeWithException(e)
                        return
                    }
                    // Absent entries become the string "null" rather than failing at this point.
                    val iv = resultMap["iv"].toString()
                    val dataResult = resultMap["value"].toString()
                    val result = if ("query_order" == "init_asdk") {
                        NetCore.getInitGZipResponseString(dataResult, iv)
                            .replace("\u0007", "")
                    } else {
                        NetCore.getGZipResponseString(dataResult, iv)
                            .replace("\u0007", "")
                    }
                    // The final text must match QueryOrderRsp, otherwise the decode exception is
                    // passed to the caller.
                    val queryOrderRsp = try {
                        JsonUtil.json.decodeFromString<QueryOrderRsp>(result)
                    } catch (e: Throwable) {
                        continuation.resumeWithException(e)
                        return
                    }
                    continuation.resume(queryOrderRsp)
                } ?: run {
                    // A successful status without a body is reported with the HTTP code and
                    // message.
                    logger.debug("method: query_order, onFailure: string is null")
                    continuation.resumeWithException(
                        NetworkExceptionFactory.createHttpError(
                            response.code,
                            "query_order",
                            response.message
                        )
                    )
                }
            }
        } catch (error: Throwable) {
            // Catches anything thrown outside the inner try blocks, for example invalid Base64.
            error.printStackTrace()
            continuation.resumeWithException(error)
        } finally {
            // Closing the body releases it on every exit, including the early returns inside let.
            response.body?.close()
        }
    }
}
