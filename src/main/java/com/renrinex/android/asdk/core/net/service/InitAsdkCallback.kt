/*
 * Relays the init_asdk HTTP outcome to a suspended coroutine. An IOException resumes it
 * exceptionally. A response is posted to the handler thread, where InitAsdkResponseHandler turns
 * it into an SDKInitRsp or an error and closes the body.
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

class InitAsdkCallback(
    private val logger: Logger2,
    private val continuation: CancellableContinuation<Any?>
) : ApiCallback {
    override fun onFailure(e: IOException) {
        logger.debug("method: init_asdk, onFailure: ${e.message}")
        // Only an active continuation is resumed.
        if (continuation.isActive) {
            continuation.resumeWithException(e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        ThreadHandlers.getJniHandler()!!.post(
            InitAsdkResponseHandler(continuation, response, logger)
        )
    }

}
