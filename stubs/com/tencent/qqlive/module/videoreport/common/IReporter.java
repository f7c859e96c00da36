// Stand-in for Tencent DataTong's reporter interface.
package com.tencent.qqlive.module.videoreport.common;

public interface IReporter {
    void report(ReportEvent reportEvent);
}
