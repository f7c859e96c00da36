/*
 * Connects the get_open_info HTTP call to a suspended coroutine. Network failures resume it with
 * the IOException. Every response, whatever its status code, is posted to the handler from
 * getJniHandler, where OpenInfoTask takes it over.
 */
package com.renrinex.android.asdk.core.net.service

import com.renrinex.android.asdk.core.log.Logger2
import com.renrinex.android.asdk.core.net.ApiCallback
import com.renrinex.android.asdk.core.thread.ThreadHandlers
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resumeWithException

/**
 * Callback implementation for the get_open_info API service.
 * 继承通用的ApiCallback接口，处理get_open_info特定的情况
 *
 * @property logger Logger2实例，用于记录日志
 * @property continuation 协程的挂起点，用于恢复协程执行
 */
class GetOpenInfoCallback(
    private val logger: Logger2,
    private val continuation: CancellableContinuation<Any?>
) : ApiCallback {
    override fun onFailure(e: IOException) {
        logger.debug("method: get_open_info, onFailure: ${e.message}")
        if (continuation.isActive) {
            continuation.resumeWithException(e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // The !! makes this throw NullPointerException if getJniHandler returns null.
        ThreadHandlers.getJniHandler()!!.post(
            OpenInfoTask(continuation, response, logger)
        )
    }

}
