/*
 * Implements the crash library's CrashHandleListener so that every crash callback is logged
 * through the shared BuglyManager logger. Only getCrashExtraMessage attaches real content, which
 * is the qimei value from QimeiManager. getCrashExtraData yields an empty array, and both Boolean
 * callbacks return false.
 */
package com.renrinex.android.asdk.core

import com.tencent.feedback.eup.CrashHandleListener
import com.renrinex.android.asdk.core.report.beacon.QimeiManager

internal class BuglyCrashListener : CrashHandleListener {
    override fun onCrashSaving(
        isNativeCrashed: Boolean,
        eventName: String?,
        message: String?,
        stackTrace: String?,
        processAlias: String?,
        processId: Int,
        processName: Long,
        processUUID: String?,
        threadId: String?,
        threadName: String?,
        extras: String?
    ): Boolean {
        BuglyLogHolder.logger.info("onCrashSaving")
        return false
    }

    override fun onCrashHandleStart(isNativeCrashed: Boolean, eventName: String) {
        BuglyLogHolder.logger.info("onCrashHandleStart")
    }

    override fun onCrashHandleEnd(isNativeCrashed: Boolean): Boolean {
        BuglyLogHolder.logger.info("onCrashHandleEnd")
        return false
    }

    override fun getCrashExtraMessage(
        isNativeCrashed: Boolean,
        eventName: String?,
        message: String?,
        extras: String?,
        processId: Int,
        processName: Long
    ): String {
        BuglyLogHolder.logger.info("getCrashExtraMessage")
        // This is read at crash time, so the message carries whatever QimeiManager holds at that
        // moment. A null value would be concatenated as "qimei:null".
        return "qimei:" + QimeiManager.getInstance().getQimei36()
    }

    override fun getCrashExtraData(
        isNativeCrashed: Boolean,
        eventName: String?,
        message: String?,
        stackTrace: String?,
        processId: Int,
        processName: Long
    ): ByteArray {
        BuglyLogHolder.logger.info("getCrashExtraData")
        // A fresh empty array satisfies the non-null return type.
        return byteArrayOf()
    }
}
