/*
 * Connects VideoReport to the Beacon pipeline: report() receives each event as the library's
 * IReporter. It stamps a "sequence" value into the event, copies it into a realtime ReportEvent2
 * and hands that to BeaconReporter. The companion's shouldReport is a separate sampling check. It
 * hashes a device key with CRC32 to decide whether a caller's percentage bucket includes this
 * device.
 */
package com.renrinex.android.asdk.core.report.datong

import android.text.TextUtils
import com.tencent.qqlive.module.videoreport.common.IReporter
import com.tencent.qqlive.module.videoreport.common.ReportEvent
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.logDebug
import com.renrinex.android.asdk.core.log.logger
import com.renrinex.android.asdk.core.report.beacon.BeaconReporter
import com.renrinex.android.asdk.core.report.beacon.QimeiManager
import com.renrinex.android.asdk.core.report.beacon.ReportEvent2
import com.renrinex.android.asdk.core.utils.AppSignatureUtils
import com.renrinex.android.asdk.core.utils.SpUtils
import java.nio.charset.Charset
import java.util.Locale
import java.util.Random
import java.util.UUID
import java.util.zip.CRC32

class DTReporter : IReporter {

    private val random = Random()

    /**
     * The key becomes the Beacon event name; params are copied over unchanged except for the added
     * sequence.
     */
    override fun report(reportEvent: ReportEvent) {
        val eventName = reportEvent.key
        val event = ReportEvent2(eventName)
        val props = reportEvent.params

        // Millisecond clock followed by a zero-padded five-digit random part below 10000; for
        // example 123 ms and random 42 give "12300042".
        val sequence =
            System.currentTimeMillis().toString() + String.format(
                Locale.US,
                "%05d",
                random.nextInt(10000)
            )

        props?.put("sequence", sequence)
        event.realtime = true
        val params = reportEvent.params
        if (params != null) {
            event.params.putAll(params)
        }
        BeaconReporter.report(event)
    }

    companion object {
        /**
         * Key order: Qimei36, then the in-memory Qimei cache, then the "key_qimei_cache"
         * preference, then a fresh random UUID. With the UUID fallback, each call draws a new key,
         * so the result can differ from call to call. reportPercentage must be non-zero, because
         * it is the modulus.
         */
        fun shouldReport(logPercentage: Long, reportPercentage: Long): Boolean {
            var targetKey = QimeiManager.getInstance().getQimei36()
            if (TextUtils.isEmpty(targetKey)) {
                val qimeiManager = QimeiManager.getInstance()
                targetKey = qimeiManager.qimeiCache
                if (targetKey == null) {
                    targetKey = SpUtils.getSpString(ASDKManager.app, "key_qimei_cache")
                    // Caches the preference result, even a null one, so later calls can skip the
                    // preference read.
                    qimeiManager.qimeiCache = targetKey
                }
            }
            if (TextUtils.isEmpty(targetKey)) {
                AppSignatureUtils.packageInfo
                targetKey = UUID.randomUUID().toString()
            }
            if (TextUtils.isEmpty(targetKey)) {
                logger.warn("tag:{$TAG}, msg:{real targetKey is empty }")
                return false
            }
            val crc32 = CRC32()
            crc32.update(targetKey!!.toByteArray(Charset.defaultCharset()))
            // CRC32 is non-negative, so with reportPercentage 100 and a checksum of 1234567, value
            // is 67, and the device is sampled only if logPercentage is above 67.
            val value = crc32.value % reportPercentage

            logDebug(TAG, "real reportPercentage: $value, logPercentage:$logPercentage")
            return value < logPercentage
        }

        private const val TAG = "DTReportLog"
    }
}
