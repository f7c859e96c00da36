package com.renrinex.android.asdk.core.net.service

import android.app.Application
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.entity.LoginReq
import com.renrinex.android.asdk.core.net.entity.SDKInitReq
import com.renrinex.android.asdk.core.thread.ThreadHandlers
import kotlinx.coroutines.suspendCancellableCoroutine

internal class ApiServiceImpl(private val context: Application) : ApiService {
    override suspend fun login(req: LoginReq): Any {
        // Suspends until LoginTask, running on jniHandler, resumes this continuation.
        val returnedData = suspendCancellableCoroutine<Any?> {
            val logger = NetManager.logger
            ThreadHandlers.jniHandler.post(LoginTask(req, context, it))
        }
        // A continuation resumed with null fails this cast.
        return returnedData as Any
    }

    override suspend fun initSdk(): Any {
        // The request carries ASDKManager.appId as read at call time.
        val returnedData = suspendCancellableCoroutine<Any?> {
            val logger = NetManager.logger
            ThreadHandlers.jniHandler.post(
                InitSdkTask(
                    SDKInitReq(ASDKManager.appId), context, it
                )
            )
        }
        // A continuation resumed with null fails this cast.
        return returnedData as Any
    }
}
