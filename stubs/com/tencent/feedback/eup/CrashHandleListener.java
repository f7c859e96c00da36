// Stand-in for Tencent Bugly's crash handling callback (com.tencent.feedback, not in the served crashreport): asked for extra data while a crash is recorded.
package com.tencent.feedback.eup;

public interface CrashHandleListener {
    void onCrashHandleStart(boolean isNativeCrashed, String eventName);

    String getCrashExtraMessage(boolean isNativeCrashed, String eventName, String message, String extras, int processId, long crashTime);

    byte[] getCrashExtraData(boolean isNativeCrashed, String eventName, String message, String stackTrace, int processId, long crashTime);

    /** True when the app kept the crash itself: the crash store then skips it. */
    boolean onCrashSaving(boolean isNativeCrashed, String eventName, String message, String stackTrace, String processAlias,
                          int processId, long crashTime, String processUUID, String threadId, String threadName, String extras);

    boolean onCrashHandleEnd(boolean isNativeCrashed);
}
