/*
 * Requests the beacon reporting settings from RainbowConfig and copies each value into shared
 * preferences as it arrives. The three report keys are fetched together, and BeaconHttpAdapter
 * reloads its config only after they are stored.
 */
package com.renrinex.android.asdk.core.rainbow

import android.app.Application
import android.content.Context

import com.renrinex.android.asdk.core.report.beacon.BeaconHttpAdapter
import com.renrinex.android.asdk.core.utils.SpUtils

abstract class RainbowReportConfig {
    companion object {
        fun registerBeaconListeners(application: Application) {
            // requestConfig passes "" for a missing key, so an empty string is stored rather than
            // nothing.
            RainbowConfig.requestConfig("logReportSampleBeacon") { value ->
                SpUtils.putSpString(application, "logReportSampleBeacon", value)
            }
            RainbowConfig.requestConfig("report_beacon_type") { value ->
                SpUtils.putSpString(application, "report_beacon_type", value)
            }
            RainbowConfig.requestConfigs(
                arrayOf("needReportKey", "reportSampleEvents", "reportSampleRate")
            ) { result ->
                applyReportConfig(application, result)
            }
        }

        private fun applyReportConfig(
            context: Context,
            result: Map<String, String>,
        ) {
            SpUtils.putSpString(context, "needReportKey", result["needReportKey"])
            // A null result value passed to putString removes the key. commit writes
            // synchronously, so both values are saved before loadConfig runs.
            context.getSharedPreferences("app_asdk_sp", 0)
                .edit()
                .putString("reportSampleEvents", result["reportSampleEvents"])
                .commit()
            context.getSharedPreferences("app_asdk_sp", 0)
                .edit()
                .putString("reportSampleRate", result["reportSampleRate"])
                .commit()
            BeaconHttpAdapter.loadConfig()
        }
    }
}
