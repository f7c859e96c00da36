/*
 * Builds and sends the requests that tell the server an upload started, succeeded or failed. The
 * three create functions set uploadStatus 1, 2 and 3 and copy details from the task. send then
 * stamps client info, a sequence number and server time onto the request, signs the JSON with the
 * app id and key, posts it and parses the reply.
 */
package com.tencent.tddiag.proguard

import com.google.gson.JsonSyntaxException
import com.tencent.tddiag.protocol.AutoLogInfo
import com.tencent.tddiag.protocol.ClientInfo
import com.tencent.tddiag.protocol.PullLogCmdInfo
import com.tencent.tddiag.protocol.ReqUpdateLogUploadStatus
import com.tencent.tddiag.protocol.RspUpdateLogUploadStatus
import com.tencent.tddiag.protocol.UploadLogFailReasonType
import com.tencent.tddiag.upload.UploadTask
import com.tencent.tddiag.util.AlgorithmUtil
import com.tencent.tddiag.util.LogUtil
import com.tencent.tddiag.util.RequestUtil

import java.io.IOException

internal object UploadStatusRequests {
    private const val TAG = "tddiag.upload"

    @Throws(IOException::class)
    internal fun ReqUpdateLogUploadStatus.send(
            appId: String,
            appKey: String,
            clientInfo: ClientInfo,
            timeout: Int)
            : RspUpdateLogUploadStatus {
        this.clientInfo = clientInfo
        seq = RequestUtil.generateSequence()
        timestamp = RequestUtil.getServerTime()

        val json = RequestUtil.toJson(this)
        // The signature is computed over the exact JSON string that is posted, so the two must
        // come from the same serialization.
        val header = RequestUtil.generateSignature(appId, appKey, json)

        LogUtil.i(TAG, "updateLogUploadStatus req=$json")
        val result = RequestUtil.postRequest(
                "log_status/trpc.rconfig.log_task_svr.UploadLogStatusService/UpdateLogUploadStatus",
                header,
                json,
                timeout
        )
        LogUtil.i(TAG, "updateLogUploadStatus rsp=$result")

        // A malformed reply becomes an IOException that carries the raw response, so callers
        // handle only one exception type.
        try {
            return RequestUtil.fromJson(result, RspUpdateLogUploadStatus::class.java)
        } catch (e: JsonSyntaxException) {
            throw IOException("${e.message} rsp=$result")
        }
    }

    internal fun createStartStatus(task: UploadTask) =
            ReqUpdateLogUploadStatus().also {
                // Type 1 gets the pull command id, and type 3 gets the auto-log info with a null
                // label turned into an empty string; other types carry neither.
                when (task.uploadType) {
                    1 -> it.pullLogCmdInfo = PullLogCmdInfo(task.taskId)
                    3 -> it.autoLogInfo =
                            AutoLogInfo(label = task.label ?: "", summary = task.summary, queryInfoList = task.queryInfoList)
                }
                it.uploadType = task.uploadType
                it.uploadStatus = 1
            }

    @Throws(IOException::class)
    internal fun createSuccessStatus(task: UploadTask, cosUrl: String?) =
            ReqUpdateLogUploadStatus().also {
                when (task.uploadType) {
                    1 -> it.pullLogCmdInfo = PullLogCmdInfo(task.taskId)
                    3 -> it.autoLogInfo =
                            AutoLogInfo(label = task.label ?: "", summary = task.summary, queryInfoList = task.queryInfoList)
                }
                it.uploadType = task.uploadType
                it.uploadStatus = 2
                it.cosUrl = task.url
                // Extra info is cut with RequestUtil.cutTo to 1024; a null stays null.
                it.extInfo = task.extraInfo?.let { info -> RequestUtil.cutTo(info, 1024) }

                // The cosUrl parameter is used only here, as the hex MD5 of that string; when it
                // is null or empty, encryptedVersion stays unset.
                if (!cosUrl.isNullOrEmpty()) {
                    it.encryptedVersion = AlgorithmUtil.toHexString(AlgorithmUtil.getMd5(cosUrl))
                }
            }

    internal fun createFailStatus(
            task: UploadTask,
            @UploadLogFailReasonType reasonType: Int,
            msg: String
    ) = ReqUpdateLogUploadStatus().also {
        // Only type 1 gets a command id here; no auto-log info is attached on failure.
        if (task.uploadType == 1)
            it.pullLogCmdInfo = PullLogCmdInfo(task.taskId)
        it.uploadType = task.uploadType
        it.uploadStatus = 3
        it.extInfo = task.extraInfo?.let { info -> RequestUtil.cutTo(info, 1024) }
        it.reasonType = reasonType
        it.uploadFailReason = RequestUtil.cutTo(msg, 1024)
    }
}
