/*
 * Bridges suspend callers to tasks on the JNI handler thread: each method suspends, posts a task
 * holding the continuation, and returns the value that task resumes with, cast to the expected
 * response type, or throws the exception it resumes with.
 */
package com.renrinex.android.asdk.core.net.service

import android.app.Application
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.entity.LoginReq
import com.renrinex.android.asdk.core.net.entity.LoginRsp
import com.renrinex.android.asdk.core.net.entity.SDKInitRsp
import com.renrinex.android.asdk.core.net.entity.SDKInitReq
import com.renrinex.android.asdk.core.thread.ThreadHandlers
import kotlinx.coroutines.suspendCancellableCoroutine

internal class ApiServiceImpl(internal val app: Application) : ApiService {
    suspend fun login(req: LoginReq): LoginRsp {
        // Suspends until LoginTask resumes the continuation; a resumed value of any other type
        // makes the cast below throw ClassCastException.
        val returnedData = suspendCancellableCoroutine<Any?> {
            val logger = NetManager.logger
            ThreadHandlers.getJniHandler()!!.post(LoginTask(req, app, it))
        }
        return returnedData as LoginRsp
    }

    suspend fun initSdk(): SDKInitRsp {
        val returnedData = suspendCancellableCoroutine<Any?> {
            val logger = NetManager.logger
            ThreadHandlers.getJniHandler()!!.post(
                InitSdkTask(
                    SDKInitReq(ASDKManager.getAppId()), app, it
                )
            )
        }
        return returnedData as SDKInitRsp
    }
}
