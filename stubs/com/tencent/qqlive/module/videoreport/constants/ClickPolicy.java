// Stand-in for Tencent DataTong's ClickPolicy constants.
package com.tencent.qqlive.module.videoreport.constants;

public enum ClickPolicy {
    REPORT_ALL
}
