/*
 * Turns a raw get_product HTTP response into a GetProductRsp and completes the waiting coroutine
 * with it, or with the first error met. run checks, in order, the HTTP status, the body, the
 * ApiRsp envelope and its retcode. It then Base64-decodes data into a JSON map, passes the map's
 * iv and value to NetCore and parses the output as GetProductRsp. Each failure resumes the
 * continuation with an exception and returns. The finally block closes the body on every path,
 * including the early return for a cancelled caller.
 */
package com.renrinex.android.asdk.core.net.service

import com.renrinex.android.asdk.core.utils.JsonUtil
import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.decodeFromString
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class GetProductResponseHandler(
    private val continuation: CancellableContinuation<Any?>,
    private val response: okhttp3.Response,
    private val logger: com.renrinex.android.asdk.core.log.Logger2
) : Runnable {
    override fun run() {
        try {
            // 检查协程是否仍然有效，如果已取消则提前返回
            if (!continuation.isActive) return

            val serviceMethod = "get_product"
            // Any code other than 200 fails, including other 2xx codes such as 204.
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

            // string() reads the whole body and can be called only once. A null body yields an
            // HttpError carrying code 200, since the status has already passed.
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
            val result = String(rawData)
            val encryptMap: Map<String, Any> = try {
                JsonUtil.decodeStringMap(result)
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
                return
            }
            // A missing key gives the string "null", because toString on a null Any? returns
            // "null", and that text is passed on to NetCore.
            val iv = encryptMap["iv"].toString()
            val value = encryptMap["value"].toString()
            // Here serviceMethod is get_product, so the else branch with getGZipResponseString is
            // taken.
            val resultStr = if (serviceMethod == "init_asdk") {
                com.renrinex.android.asdk.core.NetCore.getInitGZipResponseString(value, iv)
                    .replace("\u0007", "")
            } else {
                com.renrinex.android.asdk.core.NetCore.getGZipResponseString(value, iv)
                    .replace("\u0007", "")
            }
            val rsp = try {
                val json = JsonUtil.json
                json.decodeFromString<com.renrinex.android.asdk.core.net.entity.GetProductRsp>(resultStr)
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
                return

            }
            continuation.resume(rsp)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            continuation.resumeWithException(throwable)
        } finally {
            response.body?.close()
        }
    }

}
