/*
 * Event value for BeaconReporter: fixed code, mutable params map, succeed always true, realtime
 * selecting the REALTIME type.
 */
package com.renrinex.android.asdk.core.report.beacon;

import java.util.HashMap;

@SuppressWarnings("ALL")
public final class ReportEvent2 {
    public final String code;
    public final HashMap params = new HashMap();
    public final boolean succeed = true;
    public boolean realtime = false;

    public ReportEvent2(String code) {
        this.code = code;
    }
}
