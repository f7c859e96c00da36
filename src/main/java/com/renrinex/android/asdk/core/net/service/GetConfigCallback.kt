/*
 * Receives the outcome of a get_config call. A transport failure resumes the waiting coroutine
 * with the IOException, while any HTTP response, whatever its status, goes to GetConfigRunnable on
 * the JNI handler thread with the same continuation and logger.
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

internal class GetConfigCallback(
    val logger: Logger2,
    val continuation: CancellableContinuation<Any?>
) : ApiCallback {
    override fun onFailure(e: IOException) {
        logger.debug("method: get_config, onFailure: ${e.message}")
        // Resumes only while the coroutine is still active, so a cancelled or finished call is not
        // resumed again.
        if (continuation.isActive) {
            continuation.resumeWithException(e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        ThreadHandlers.getJniHandler()!!.post(GetConfigRunnable(continuation, response, logger))
    }
}
