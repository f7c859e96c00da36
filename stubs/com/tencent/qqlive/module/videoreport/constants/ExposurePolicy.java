// Stand-in for Tencent DataTong's ExposurePolicy constants.
package com.tencent.qqlive.module.videoreport.constants;

public enum ExposurePolicy {
    REPORT_FIRST
}
