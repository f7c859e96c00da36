package com.tencent.tddiag.protocol

/**
 * Temporary COS credentials handed out with the upload start status; expiredTime in seconds.
 */
class TmpCosSecretInfo {
    var secretId: String? = null
    var secretKey: String? = null
    var securityToken: String? = null
    var expiredTime: Long = 0L
}
