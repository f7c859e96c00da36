package com.tencent.tddiag.protocol

/**
 * The reply to a start status carries the COS credentials and the URL prefix to upload under.
 */
class RspUpdateLogUploadStatus {
    var ret: Int = 0
    var msg: String? = null
    var cosSecretInfo: TmpCosSecretInfo? = null
    var urlPrefix: String? = null
}
