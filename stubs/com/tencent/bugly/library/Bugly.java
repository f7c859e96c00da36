// Stand-in for Tencent Bugly Pro's entry class: keeps the unique id crash reports are tagged with, and records uncaught crashes with the app's extra message in a crash store (files/bugly_crash; Bugly's server can't be had).
package com.tencent.bugly.library;

import android.content.Context;

import com.tencent.feedback.eup.CrashHandleListener;
import com.tencent.feedback.upload.UploadHandleListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

public final class Bugly {
    private static final int UPLOAD_TYPE_CRASH = 1;
    private static volatile String uniqueId = "";
    private static volatile File crashDir;
    private static volatile CrashHandleListener crashListener;
    private static volatile UploadHandleListener uploadListener;
    private static boolean handlerInstalled;

    private Bugly() {
    }

    public static synchronized void init(Context context, CrashHandleListener crash, UploadHandleListener upload) {
        crashDir = new File(context.getFilesDir(), "bugly_crash");
        crashListener = crash;
        uploadListener = upload;
        if (handlerInstalled) {
            return;
        }
        handlerInstalled = true;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Only uncaught Java exceptions reach this stub's handler; Bugly also catches native
        // crashes and ANRs, which are never recorded here.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            try {
                record(thread, e);
            } catch (Throwable ignored) {
            }
            if (previous != null) {
                previous.uncaughtException(thread, e);
            } else {
                System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                e.printStackTrace();
            }
        });
    }

    public static void updateUniqueId(Context context, String id) {
        uniqueId = id == null ? "" : id;
    }

    public static String getUniqueId() {
        return uniqueId;
    }

    public static File getCrashDir() {
        return crashDir;
    }

    private static void record(Thread thread, Throwable e) throws Exception {
        CrashHandleListener listener = crashListener;
        String eventName = e.getClass().getName();
        String message = String.valueOf(e.getMessage());
        StringWriter stack = new StringWriter();
        e.printStackTrace(new PrintWriter(stack));
        int pid = android.os.Process.myPid();
        long time = System.currentTimeMillis();
        listener.onCrashHandleStart(false, eventName);
        String extraMessage = listener.getCrashExtraMessage(false, eventName, message, null, pid, time);
        byte[] extraData = listener.getCrashExtraData(false, eventName, message, stack.toString(), pid, time);
        if (!listener.onCrashSaving(false, eventName, message, stack.toString(), null, pid, time, null,
                String.valueOf(thread.getId()), thread.getName(), null)) {
            store(time, "unique_id: " + uniqueId + "\nthread: " + thread.getName() + "\nextra: " + extraMessage
                    + "\nextra_data: " + (extraData == null ? 0 : extraData.length) + " bytes\n" + stack);
        }
        listener.onCrashHandleEnd(false);
    }

    /** The crash store stands for Bugly's upload: the record is written there and the upload listener told. */
    private static void store(long time, String record) {
        UploadHandleListener listener = uploadListener;
        File file = new File(crashDir, "crash-" + time + ".txt");
        byte[] data = record.getBytes(StandardCharsets.UTF_8);
        listener.onUploadStart(UPLOAD_TYPE_CRASH);
        String error = null;
        try {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
        } catch (Exception ex) {
            error = String.valueOf(ex);
        }
        listener.onUploadEnd(UPLOAD_TYPE_CRASH, error == null ? 0 : -1, 0, System.currentTimeMillis() - time,
                error == null, file.toURI().toString(), error, data.length);
    }
}
