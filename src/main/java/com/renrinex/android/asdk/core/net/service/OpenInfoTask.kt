/*
 * Turns the raw OkHttp response of the get_open_info call into a GetOpenInfoRsp and hands it to a
 * suspended coroutine through its continuation. The checks run in a fixed order: HTTP status, body
 * presence, the ApiRsp envelope and retcode, Base64 decoding of the data field, then the iv/value
 * map, decryption and decompression, and the final JSON. Each failing step resumes the
 * continuation with an exception and returns at once, so it is resumed at most once. The response
 * body is closed in every case.
 */
package com.renrinex.android.asdk.core.net.service

import android.util.Base64

import com.renrinex.android.asdk.base.NetworkExceptionFactory
import com.renrinex.android.asdk.core.NetCore
import com.renrinex.android.asdk.core.log.Logger2
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.entity.ApiRsp
import com.renrinex.android.asdk.core.net.entity.GetOpenInfoRsp
import com.renrinex.android.asdk.core.utils.JsonUtil

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

import okhttp3.Response

internal class OpenInfoTask(
    private val continuation: CancellableContinuation<GetOpenInfoRsp?>,
    private val response: Response,
    private val logger: Logger2
): Runnable {
    override fun run() {
        try {
            // If the coroutine was cancelled, it returns without resuming; the finally block still
            // closes the body.
            if (!continuation.isActive){
                return
            }

            // Only exactly 200 counts as success; any other code, 2xx included, becomes an HTTP
            // error.
            if (response.code != 200) {
                logger.debug("method: get_open_info, onFailure: ${response.code}, onFailure: ${response.message}")
                continuation.resumeWithException(NetworkExceptionFactory.createHttpError(response.code, "get_open_info", response.message));
                return
            }

            // The response is passed to NetManager.captureQimei before the body is consumed by
            // string() below.
            NetManager.captureQimei(response)
            val okString = response.body?.string()
            if (okString == null) {
                logger.debug("method: get_open_info, onFailure: string is null")
                continuation.resumeWithException(NetworkExceptionFactory.createHttpError(response.code, "get_open_info", response.message));
                return
            }

            // A parse failure resumes with the parser's own exception and returns, so the outer
            // catch never sees it.
            val apiRsp: ApiRsp = try {
                JsonUtil.json.decodeFromString(ApiRsp.serializer(), okString)
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
                return
            }

            // Any nonzero retcode is a failure, even when the HTTP status was 200.
            if (apiRsp.retcode != 0) {
                logger.debug("method: get_open_info, onFailure: ${apiRsp.retcode} msg: ${apiRsp.errmsg}")
                continuation.resumeWithException(NetworkExceptionFactory.createRetcodeError(apiRsp.retcode, "get_open_info", apiRsp.errmsg));
                return
            }

            // data is Base64 encoded JSON carrying the encrypted value and its iv
            val pay = String(Base64.decode(apiRsp.data, Base64.DEFAULT))

            val dataMap = try {
                JsonUtil.decodeStringMap(pay)
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
                return
            }

            // A missing key gives the text "null" here, because toString on a null value returns
            // "null".
            val strIv = dataMap["iv"].toString()
            val strValue = dataMap["value"].toString()

            val strResult: String = if ("get_open_info" == "init_asdk") {
                NetCore.getInitGZipResponseString(strValue, strIv).replace("\u0007", "")
            } else {
                NetCore.getGZipResponseString(strValue, strIv).replace("\u0007", "")
            }

            val re: GetOpenInfoRsp = try {
                JsonUtil.json.decodeFromString(GetOpenInfoRsp.serializer(), strResult)
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
                return
            }
            continuation.resume(re)
        } catch (e: Throwable) {
            e.printStackTrace()
            continuation.resumeWithException(e);
        } finally {
            // This runs on every path, including the early returns, so the body is always
            // released.
            response.body?.close()
        }
    }
}
