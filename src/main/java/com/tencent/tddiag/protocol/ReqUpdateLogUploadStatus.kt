/*
 * Fields of an upload status update: the client, the pull command or auto-log source, the upload
 * type and status, the COS URL, and the failure reason type and text.
 */
package com.tencent.tddiag.protocol

class ReqUpdateLogUploadStatus {
    var clientInfo: ClientInfo? = null
    var seq: Long = 0L
    var timestamp: Long = 0L
    var pullLogCmdInfo: PullLogCmdInfo? = null
    var autoLogInfo: AutoLogInfo? = null
    @UploadType
    var uploadType: Int = 0
    var uploadStatus: Int = 0
    var cosUrl: String? = null
    var extInfo: String? = null
    var encryptedVersion: String? = null
    @UploadLogFailReasonType
    var reasonType: Int = 0
    var uploadFailReason: String? = null
}
