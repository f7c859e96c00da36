/*
 * Processes the login HTTP response on the handler thread and resumes the waiting coroutine with a
 * LoginRsp or an exception. The body is read once, parsed as an ApiRsp envelope and checked for
 * retcode 0. Its Base64 data is then decoded into a map whose iv and value NetCore turns into the
 * login JSON. Each check that fails resumes exceptionally and returns, anything thrown elsewhere
 * is caught by the outer handler, and the body is closed in finally on every path.
 */
package com.renrinex.android.asdk.core.net.service

import com.renrinex.android.asdk.core.utils.JsonUtil
import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.decodeFromString
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Class: LoginResponseHandler
 * Description: Handler for processing login response.
 */
class LoginResponseHandler(
    private val continuation: CancellableContinuation<Any?>,
    private val response: okhttp3.Response,
    private val logger: com.renrinex.android.asdk.core.log.Logger2
) : Runnable {
    override fun run() {
        try {
            // 检查协程是否仍然有效，如果已取消则提前返回
            if (!continuation.isActive) return

            val serviceMethod = "login"
            // A 302 or 204, for example, fails here just like a 500.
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
            // The status is 200 at this point, so the HttpError raised for a missing body carries
            // code 200.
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
            // A missing iv or value key yields the four-character text "null", not a null value.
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
                json.decodeFromString<com.renrinex.android.asdk.core.net.entity.LoginRsp>(resultStr)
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
