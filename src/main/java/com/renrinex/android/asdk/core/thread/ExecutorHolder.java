/*
 * Lazily creates one shared ReportExecutor, guarded by the ReportExecutor class lock so concurrent
 * first calls create only one.
 */
package com.renrinex.android.asdk.core.thread;

@SuppressWarnings("ALL")
public abstract class ExecutorHolder {
    public static ReportExecutor sharedExecutor;

    public static ReportExecutor getSharedExecutor() {
        synchronized (ReportExecutor.class) {
            if (sharedExecutor == null) {
                sharedExecutor = new ReportExecutor();
            }
        }
        return sharedExecutor;
    }
}
