// Stand-in for Tencent DataTong's event: a key and its mutable params.
package com.tencent.qqlive.module.videoreport.common;

import java.util.Map;

public class ReportEvent {
    private final String key;
    private final Map<String, Object> params;

    public ReportEvent(String key, Map<String, Object> params) {
        this.key = key;
        this.params = params;
    }

    public String getKey() {
        return key;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
