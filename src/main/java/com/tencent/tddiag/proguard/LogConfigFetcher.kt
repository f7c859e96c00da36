/*
 * Requests the log configuration from the server. It fills a ReqGetLogConfig with client data, a
 * fresh sequence number and the server time, then serializes and signs it, posts it and parses the
 * reply as RspGetLogConfig. Both the request and the raw response are logged.
 */
package com.tencent.tddiag.proguard

import com.google.gson.JsonSyntaxException
import com.tencent.tddiag.protocol.ClientInfo
import com.tencent.tddiag.protocol.ReqGetLogConfig
import com.tencent.tddiag.protocol.RspGetLogConfig
import com.tencent.tddiag.util.LogUtil
import com.tencent.tddiag.util.RequestUtil
import java.io.IOException

internal object LogConfigFetcher {
    @Throws(IOException::class)
    fun getLogConfig(appId: String, appKey: String, clientInfo: ClientInfo,
                     isColorState: Boolean, version: String): RspGetLogConfig {
        val req = ReqGetLogConfig()
        req.clientInfo = clientInfo
        req.isColorState = isColorState
        req.seq = RequestUtil.generateSequence()
        req.timestamp = RequestUtil.getServerTime()
        req.version = version

        val json = RequestUtil.toJson(req)
        // The signature is computed over this exact JSON string, which is then posted unchanged.
        val headerMap = RequestUtil.generateSignature(appId, appKey, json)

        LogUtil.i("tddiag.config", "getLogConfig req=$json")
        val rsp = RequestUtil.postRequest(
            "log_config/trpc.rconfig.log_task_svr.GetLogConfigService/GetLogConfig", headerMap, json)
        LogUtil.i("tddiag.config", "getLogConfig rsp=$rsp")
        try {
            return RequestUtil.fromJson(rsp, RspGetLogConfig::class.java)
        } catch (e: JsonSyntaxException) {
            // Rethrows with the raw response appended to the message. An IOException from the post
            // propagates unchanged.
            throw JsonSyntaxException(e.message + " rsp=" + rsp)
        }
    }
}
