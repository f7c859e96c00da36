/*
 * Fields of a log config request: client, colour state, sequence, time and version.
 */
package com.tencent.tddiag.protocol

class ReqGetLogConfig {
    var clientInfo: ClientInfo? = null
    var isColorState: Boolean = false
    var seq: Long = 0L
    var timestamp: Long = 0L
    var version: String? = null
}
