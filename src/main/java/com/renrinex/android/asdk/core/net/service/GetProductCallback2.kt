/*
 * Receives the get_product HTTP result and resumes a suspended coroutine. An IOException fails it
 * directly. A response is posted to the handler thread, where GetProductResponseHandler checks,
 * decodes and parses it and then closes its body.
 */
package com.renrinex.android.asdk.core.net.service

import com.renrinex.android.asdk.core.log.Logger2
import com.renrinex.android.asdk.core.net.ApiCallback
import com.renrinex.android.asdk.core.thread.ThreadHandlers
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import java.io.IOException
import kotlin.coroutines.resumeWithException

class GetProductCallback2(
    private val logger: Logger2,
    private val continuation: CancellableContinuation<Any?>
) : ApiCallback {

    /**
     * 请求失败
     */
    override fun onFailure(e: IOException) {
        logger.debug("method: get_product, onFailure: ${e.message}")
        // Failure is delivered only to a still-active continuation.
        if (continuation.isActive) {
            continuation.resumeWithException(e)
        }
    }

    /**
     * 收到响应
     */
    override fun onResponse(call: Call, response: okhttp3.Response) {
        ThreadHandlers.getJniHandler()!!.post(
            GetProductResponseHandler(continuation, response, logger)
        )
    }
}
