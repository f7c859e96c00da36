/*
 * Sends SDK log messages to Android Logcat at debug, error and warning level, all under one fixed
 * tag.
 */
package ru.jalnotro.sdk.log

import android.util.Log

private const val TAG = "JalnoTro SDK"

class AndroidLogsWriter : LogsWriter {
    override fun d(message: String, t: Throwable?) {
        Log.d(TAG, message, t)
    }

    override fun e(message: String, t: Throwable?) {
        Log.e(TAG, message, t)
    }

    override fun w(message: String, t: Throwable?) {
        Log.w(TAG, message, t)
    }
}
