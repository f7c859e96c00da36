/*
 * Names the handler threads ThreadHandlers can create, such as the beacon one.
 */
package com.renrinex.android.asdk.core.thread;

@SuppressWarnings("ALL")
public enum ReportHandler {
    BeaconReportHandler, DefaultReportHandler, JniReportHandler, LogWriteDBHandler;
}
