package com.tencent.tddiag.protocol

import java.io.File

/**
 * The host's log library: hands out its log files for a time range and prints the SDK's own logs.
 */
interface LoggerAdapter {
    fun getLogFiles(startTimeSec: Long, endTimeSec: Long): List<File>

    fun printDiagnoseLog(tag: String?, content: String?, throwable: Throwable?)

    fun flushLog()

    fun setColorLevel(@LogLevel logLevel: Int)
}
