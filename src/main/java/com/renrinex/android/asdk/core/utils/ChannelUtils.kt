/*
 * Works out the APK's channel id. For the example app or a debug init config, a non-empty
 * "debug_apk_channel" preference wins. Otherwise the installed APK file is found through
 * PackageManager and read with ChannelReader, trying readChannelV2 first and readChannelV1 if that
 * fails. An empty string stands for "no channel" on every failure path.
 */
package com.renrinex.android.asdk.core.utils

import android.content.Context
import android.content.pm.PackageManager
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.channel.ChannelReader
import com.renrinex.android.channel.ChannelResult
import java.io.File

object ChannelUtils {
    @JvmStatic
    fun getChannelId(context: Context): String {
        if (ProcessUtil2.isExampleApp() || ASDKManager.initConfig?.isDebug == true) {
            val apkChannel = SpUtils.getSpString(context, "debug_apk_channel")
            if (!apkChannel.isNullOrEmpty()) {
                return apkChannel
            }
        }

        val packageName = context.packageName
        var sourceDir: String
        try {
            // MATCH_UNINSTALLED_PACKAGES lets the lookup resolve even in that state; any failure
            // becomes an empty path and an empty result.
            sourceDir = context.packageManager.getApplicationInfo(
                packageName,
                PackageManager.MATCH_UNINSTALLED_PACKAGES
            ).sourceDir
        } catch (e: Exception) {
            e.printStackTrace()
            sourceDir = ""
        }

        if (sourceDir.isEmpty()) {
            return ""
        }
        val file = File(sourceDir)
        if (!file.exists()) {
            return ""
        }

        // prepare() runs under a lock on the ChannelReader class, so concurrent callers do not
        // prepare it at the same time.
        synchronized(ChannelReader::class.java) {
            ChannelReader.prepare()
        }
        var result = ChannelResult()
        try {
            if (file.exists() && file.isFile) {
                result = ChannelReader.readChannelV2(file)
                if (!result.success) {
                    result = ChannelReader.readChannelV1(file)
                }
            } else {
                throw Exception("getApkChannel|" + "apk=" + file.absolutePath + "," + "Does not exist or is not a file")
            }
        } catch (e: Throwable) {
            // Read failures are only logged; the result then stays the default ChannelResult,
            // whose channel decides the return value below.
            ChannelReader.logger.info("getApkChannel|apk=" + file.absolutePath + "|" + e.message)
        }
        return if (result.channel != null) result.channel!! else ""
    }
}
