/*
 * Connects the diagnosis library's LoggerAdapter to the SDK's logging. It hands over the entries
 * in LoggerFactory.SAVE_FILE_PATH as log files, and it routes printed diagnose messages to the
 * shared BuglyManager logger.
 */
package com.renrinex.android.asdk.core

import com.tencent.tddiag.protocol.LoggerAdapter
import com.renrinex.android.asdk.core.log.LoggerFactory
import java.io.File

internal class DiagnoseLogAdapter : LoggerAdapter {

    override fun getLogFiles(startTimeSec: Long, endTimeSec: Long): List<File> {
        // 传出诊断日志文件
        var fileList = ArrayList<File>()
        val file = File(LoggerFactory.SAVE_FILE_PATH)
        // listFiles returns null when the path is missing or is not a directory, which yields an
        // empty list. The time range is ignored.
        for (f in file.listFiles() ?: return fileList) {
            fileList.add(f)
        }
        return fileList
    }

    override fun printDiagnoseLog(tag: String?, content: String?, throwable: Throwable?) {
        // 打印日志
        BuglyLogHolder.logger.let {
            it.debug(tag, content)
            if (throwable != null) {
                it.error(content, throwable)
            }
        }
    }

    override fun flushLog() {
    }


    override fun setColorLevel(logLevel: Int) {
    }
}
