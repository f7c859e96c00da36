/*
 * Decodes the init_asdk response into an SDKInitRsp on the handler thread and completes the
 * waiting coroutine with it or with an exception. The steps run in a fixed order: status check,
 * body read, ApiRsp parse, retcode check, Base64 decode of data, map parse for iv and value,
 * NetCore decoding, and final parse. Any step that fails resumes with an exception and returns at
 * once. Unexpected throws reach the outer catch, and the finally block closes the body whatever
 * happened.
 */
package com.renrinex.android.asdk.core.net.service

import com.renrinex.android.asdk.core.utils.JsonUtil
import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.decodeFromString
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class InitAsdkResponseHandler(
    private val continuation: CancellableContinuation<Any?>,
    private val response: okhttp3.Response,
    private val logger: com.renrinex.android.asdk.core.log.Logger2
) : Runnable {
    override fun run() {
        try {
            // 检查协程是否仍然有效，如果已取消则提前返回
            if (!continuation.isActive) return

            val serviceMethod = "init_asdk"
            // Only exactly 200 passes. For example, 500 becomes an HttpError with code 500 and the
            // status message.
            if (response.code != 200) {
                logger.debug("method: $serviceMethod, onFailure: ${response.code}, onFailure: ${response.message}")
                continuation.resumeWithException(
                    com.renrinex.android.asdk.base.NetworkExceptionFactory.createHttpError(
                        response.code,
                        serviceMethod,
                        response.message
                    )
                )
                return
            }
            // 捕获 Qimei
            com.renrinex.android.asdk.core.manager.NetManager.captureQimei(response)

            val responseStr = response.body?.string()
            if (responseStr == null) {
                logger.debug("method: $serviceMethod, onFailure: string is null")
                continuation.resumeWithException(
                    com.renrinex.android.asdk.base.NetworkExceptionFactory.createHttpError(
                        response.code,
                        serviceMethod,
                        response.message
                    )
                )
                return
            }
            // 解析响应体
            val apiRsp = try {
                val json = JsonUtil.json
                // A JSON syntax or schema mismatch is passed on as the failure exception
                // unchanged.
                json.decodeFromString<com.renrinex.android.asdk.core.net.entity.ApiRsp>(responseStr)
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
                return
            }
            // 处理业务错误
            if (apiRsp.retcode != 0) {
                logger.debug("method: $serviceMethod, onFailure: ${apiRsp.retcode} msg: ${apiRsp.errmsg}")
                continuation.resumeWithException(
                    com.renrinex.android.asdk.base.NetworkExceptionFactory.createRetcodeError(
                        apiRsp.retcode,
                        serviceMethod,
                        apiRsp.errmsg
                    )
                )
                return
            }
            // 解密数据
            val rawData = android.util.Base64.decode(apiRsp.data, android.util.Base64.DEFAULT)
            // String(ByteArray) decodes with the platform default charset.
            val result = String(rawData)
            val encryptMap: Map<String, Any> = try {
                JsonUtil.decodeStringMap(result)
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
                return
            }
            // Absent keys become the literal text "null" through Any?.toString().
            val iv = encryptMap["iv"].toString()
            val value = encryptMap["value"].toString()
            val resultStr = if (serviceMethod == "init_asdk") {
                com.renrinex.android.asdk.core.NetCore.getInitGZipResponseString(value, iv)
                    .replace("\u0007", "")
            } else {
                com.renrinex.android.asdk.core.NetCore.getGZipResponseString(value, iv)
                    .replace("\u0007", "")
            }
            val rsp = try {
                val json = JsonUtil.json
                json.decodeFromString<com.renrinex.android.asdk.core.net.entity.SDKInitRsp>(resultStr)
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
                return

            }
            // Reached only when every check passed. The decoded SDKInitRsp becomes the coroutine's
            // result as Any?.
            continuation.resume(rsp)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            continuation.resumeWithException(throwable)
        } finally {
            response.body?.close()
        }
    }
}
