package com.renrinex.android.asdk.core.report;

/**
 * Reporting state shared by the lifecycle and app-start reporters (0 until reporting starts).
 */
public final class ReportState {
    public static volatile int state = 0;

    private ReportState() {
    }
}
