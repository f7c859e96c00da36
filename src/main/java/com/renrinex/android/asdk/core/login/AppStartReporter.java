/*
 * Reports app start events through DTReportApi: a process_start event on every run, and a
 * first_open event only while the has_report_first_open flag is still unset in the app_asdk_sp
 * preferences.
 */
package com.renrinex.android.asdk.core.login;

import android.content.SharedPreferences;

import com.renrinex.android.asdk.core.ASDKManager;
import com.renrinex.android.asdk.core.log.Logger2;
import com.renrinex.android.asdk.core.report.ReportState;
import com.renrinex.android.asdk.core.report.datong.DTReportApi;

import java.util.HashMap;
import java.util.LinkedHashMap;

public final class AppStartReporter implements Runnable {
    public AppStartReporter() {
    }

    public void run() {
        Logger2 reportLogger = DTReportApi.logger;
        // Sent before the preference check, so process_start goes out on every run, including the
        // very first one, which also sends first_open.
        DTReportApi.reportEventForcibly("process_start", new HashMap<>());
        int reportState = ReportState.state;
        SharedPreferences prefs = ASDKManager.app.getSharedPreferences("app_asdk_sp", 0);
        // first_open is reported only once, guarded by a persisted flag
        if (!prefs.getBoolean("has_report_first_open", false)) {
            // The flag is committed synchronously before first_open is sent, so if the report call
            // throws, the event is not retried on a later start.
            prefs.edit().putBoolean("has_report_first_open", true).commit();
            DTReportApi.reportEventForcibly("first_open", new LinkedHashMap<>());
        }
    }
}
