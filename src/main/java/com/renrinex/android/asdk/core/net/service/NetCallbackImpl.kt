/*
 * Connects the ApiCallback of a verify request to a suspended coroutine. Transport failures resume
 * the continuation directly. Responses are handed to VerifyRunnable on the JNI handler thread,
 * which parses them and closes them.
 */
package com.renrinex.android.asdk.core.net.service

import com.renrinex.android.asdk.core.log.Logger2
import com.renrinex.android.asdk.core.net.ApiCallback
import com.renrinex.android.asdk.core.thread.ThreadHandlers

import java.io.IOException

import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

import okhttp3.Call
import okhttp3.Response

internal class NetCallbackImpl(
    private val logger: Logger2,
    private val continuation: CancellableContinuation<Any>
) : ApiCallback {
    override fun onFailure(e: IOException) {
        logger.debug("method: verify, onFailure: ${e.message}")
        // 处理网络请求失败
        if (continuation.isActive) {
            // The isActive check skips resuming a caller that has already been cancelled.
            continuation.resumeWithException(e)
        }
    }

    /**
     * The response is neither read nor closed here; VerifyRunnable owns it once posted.
     */
    override fun onResponse(call: Call, response: Response) {
        // 切换到 JniHandler 线程
        ThreadHandlers.getJniHandler()!!.post(VerifyRunnable(continuation, response, logger))
    }
}
