// Stand-in for Tencent DataTong (VideoReport): keeps public params and hands each event to the registered reporters.
package com.tencent.qqlive.module.videoreport;

import android.content.Context;

import com.tencent.qqlive.module.videoreport.common.IReporter;
import com.tencent.qqlive.module.videoreport.common.ReportEvent;
import com.tencent.qqlive.module.videoreport.dtreport.DTReportComponent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class VideoReport {
    private static final Map<String, Object> publicParams = new ConcurrentHashMap<>();
    private static volatile DTReportComponent component;

    private VideoReport() {
    }

    public static void startWithComponent(Context context, DTReportComponent c) {
        component = c;
    }

    public static void setDetectionMode(int mode) {
    }

    public static void supportWebViewReport(boolean support) {
    }

    public static void setPublicParam(String key, Object value) {
        if (key != null && value != null) {
            publicParams.put(key, value);
        }
    }

    public static Map<String, Object> getPublicParams() {
        return publicParams;
    }

    public static void reportEvent(String eventKey, Map<String, ?> params) {
        DTReportComponent c = component;
        if (c == null) {
            return;
        }
        Map<String, Object> all = new LinkedHashMap<>(publicParams);
        if (params != null) {
            all.putAll(params);
        }
        for (IReporter reporter : c.reporters) {
            reporter.report(new ReportEvent(eventKey, all));
        }
    }
}
