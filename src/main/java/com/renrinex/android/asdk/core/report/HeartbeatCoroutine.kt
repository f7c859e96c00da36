/*
 * Reports a heartbeat event every minute, carrying the seconds elapsed since
 * ReportEvents.startTime. The loop stops only when its coroutine is cancelled.
 */
package com.renrinex.android.asdk.core.report

import com.renrinex.android.asdk.core.report.datong.DTReportApi
import kotlinx.coroutines.delay

object HeartbeatCoroutine {

    suspend fun heartbeat() {
        while (true) {
            val mode = ReportEvents.sessionMode
            val map =
                    mutableMapOf<String, Any>(
                        "duration" to (System.currentTimeMillis() / 1000 - ReportEvents.startTime),
                    )

            DTReportApi.reportEventAsync(
                    "heartbeat",
                   map,
            )
            delay(60000)
        }
    }
}
