/*
 * Receives the outcome of a get_pay_list call. An IOException resumes the waiting coroutine with
 * that exception. Any HTTP response is posted, as a GetPayListTask2, to the JNI handler thread,
 * which checks the status, decodes the body and closes the response.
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

internal class GetPayListCallback(
    val logger: Logger2,
    private val continuation: CancellableContinuation<Any?>
) : ApiCallback {
    override fun onFailure(e: IOException) {
        logger.debug("method: get_pay_list, onFailure: ${e.message}")
        // The isActive check stops a second resume after cancellation or completion.
        if (continuation.isActive) {
            continuation.resumeWithException(e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        ThreadHandlers.getJniHandler()!!.post(GetPayListTask2(continuation, response, logger))
    }
}
