/*
 * Suspends until a GetConfigTask posted on the JNI handler thread resumes it. It then reports the
 * outcome through ForegroundStateCallback as a true or false state with a config map.
 */
package com.renrinex.android.asdk.core.net.service

import com.renrinex.android.asdk.core.net.entity.GetConfigReq
import com.renrinex.android.asdk.core.net.entity.GetConfigRsp
import com.renrinex.android.asdk.core.rainbow.ForegroundStateCallback
import com.renrinex.android.asdk.core.thread.ThreadHandlers

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun ApiServiceImpl.getConfigCoroutine(
    request: GetConfigReq,
    callback: ForegroundStateCallback
) {
    try {
        val application = app
        
        val result = suspendCancellableCoroutine { continuation: CancellableContinuation<Any> ->
            ThreadHandlers.getJniHandler()!!.post(
                GetConfigTask(
                    request,
                    application,
                    continuation
                )
            )
        }

        // If the task resumes with another type, this cast throws ClassCastException, and the
        // catch below turns that into a false state.
        val getConfigRsp = result as GetConfigRsp
        // Only a successful response with a non-empty config counts as legal
        if (getConfigRsp.retcode == 0 && !getConfigRsp.config.isNullOrEmpty()) {
            callback.onStateChanged(true, getConfigRsp.config)
        } else {
            callback.onStateChanged(false, emptyMap())
        }
        
    } catch (e: Throwable) {
        // Catching Throwable also catches cancellation and the NullPointerException from a missing
        // JNI handler, so every failure reports false with an empty map.
        callback.onStateChanged(false, emptyMap())
    }
}
