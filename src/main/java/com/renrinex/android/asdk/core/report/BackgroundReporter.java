/*
 * App state listener that sends a turn_background event with an empty ordered parameter map
 * through DTReportApi, whatever value the isForeground flag carries.
 */
package com.renrinex.android.asdk.core.report;

import com.renrinex.android.asdk.core.manager.AppStateListener;
import com.renrinex.android.asdk.core.report.datong.DTReportApi;

import java.util.LinkedHashMap;

@SuppressWarnings("ALL")
public final class BackgroundReporter implements AppStateListener {

    @Override
    public void onStateChanged(boolean isForeground) {
        // loads ReportState before reporting
        int state = ReportState.state;
        DTReportApi.reportEvent("turn_background", new LinkedHashMap<>());
    }
}
