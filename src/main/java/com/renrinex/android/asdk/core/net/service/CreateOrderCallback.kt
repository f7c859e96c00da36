/*
 * Bridges the asynchronous order-creation HTTP call to a suspended coroutine. A transport failure
 * resumes the continuation with the IOException. Any received response is handed to
 * CreateOrderRunnable on the thread of the handler from getJniHandler.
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
 * Create Order Callback
 * Handles HTTP response for order creation
 * 
 * @property logger Logger instance
 * @property continuation CancellableContinuation to resume/fail
 */
class CreateOrderCallback(
    private val logger: Logger2,
    private val continuation: CancellableContinuation<Any?>
) : ApiCallback {

    override fun onFailure(e: IOException) {
        logger.debug("method: create_order, onFailure: ${e.message}")
        // Resumes only while the continuation is active, so nothing is resumed after the caller
        // was cancelled or completed.
        if (continuation.isActive) {
            continuation.resumeWithException(e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        ThreadHandlers.getJniHandler()!!.post(
            CreateOrderRunnable(continuation, response, logger)
        )
    }
}
