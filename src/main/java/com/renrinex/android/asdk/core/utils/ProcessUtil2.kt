/*
 * Reads the current process name from procfs and checks whether it matches one of a fixed set of
 * names.
 */
package com.renrinex.android.asdk.core.utils

import android.os.Process
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

object ProcessUtil2 {

    @JvmStatic
    fun isExampleApp(): Boolean {
        // An unreadable name gives false.
        val processName = getProcessName() ?: return false
        return processName == "com.renrinex.android.asdk.example" ||
            processName == "com.renrinex.android.asdk.unity.example" ||
            processName == "com.renrinex.android.asdk.example0514"
    }

    fun getProcessName(): String? {
        return try {
            val pid = Process.myPid()
            val bufferedReader = BufferedReader(FileReader(File("/proc/$pid/cmdline")))
            // The cmdline file pads the name with NUL bytes; trimming every char at or below a
            // space strips them along with whitespace.
            val readLine = bufferedReader.readLine().trim { it <= ' ' }
            bufferedReader.close()
            readLine
        } catch (th: Exception) {
            null
        }
    }
}
