// Stand-in for Tencent DataTong's EndExposurePolicy constants.
package com.tencent.qqlive.module.videoreport.constants;

public enum EndExposurePolicy {
    REPORT_NONE
}
