package com.tencent.tddiag.protocol

/**
 * timestamp is the server time in seconds; each pull command asks for the logs of
 * [startTimestamp, endTimestamp] in seconds.
 */
class RspGetLogConfig {
    var ret: Int = 0
    var msg: String? = null
    var timestamp: Long = 0L
    var version: String? = null
    @LogLevel
    var colorLevel: Int = 0
    var pullLogCmdList: List<PullLogCmd>? = null

    class PullLogCmd {
        var taskId: String? = null
        var startTimestamp: Long = 0L
        var endTimestamp: Long = 0L
    }
}
