package com.renrinex.android.asdk.core;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renrinex.android.asdk.core.report.datong.DTReportApi;

import java.lang.reflect.Method;

public class ProxyInstrumentation extends Instrumentation {

    /**
     * The replaced instance. Every forwarded call goes to this object, not to super.
     */
    private final Instrumentation original;

    public ProxyInstrumentation(Instrumentation original) {
        this.original = original;
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        original.callActivityOnCreate(activity, icicle);
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        original.callActivityOnResume(activity);
    }

    /**
     * Selects the seven-parameter overload by the runtime type of the fourth argument: a String
     * target picks the String variant, and anything else, including null, picks the Activity
     * variant. The arguments must be in the declared order. Both reflection errors and exceptions
     * thrown by the original, which arrive as InvocationTargetException, become RuntimeException.
     */
    private Instrumentation.ActivityResult invokeOriginal(Object... args) {
        try {
            Class<?>[] parameterTypes = {
                    Context.class,
                    android.os.IBinder.class,
                    android.os.IBinder.class,
                    args[3] instanceof String ? String.class : Activity.class,
                    Intent.class,
                    int.class,
                    Bundle.class
            };

            Method method = Instrumentation.class.getDeclaredMethod("execStartActivity", parameterTypes);
            return (Instrumentation.ActivityResult) method.invoke(original, args);
        } catch (Exception e) {
            throw new RuntimeException("Failed to invoke original method", e);
        }
    }

    /**
     * Caps text at 200 characters. A 250-character string becomes its first 200 characters plus
     * "...", 203 in total. A string of 200 or fewer characters is returned unchanged.
     */
    private String limitString(String data) {
        int maxLen = 200;
        String desc;
        if (data.length() > maxLen) {
            desc = data.substring(0, maxLen) + "...";
        } else {
            desc = data;
        }
        return desc;
    }

    private static final String FROM_BROWSER_ACTION = "android.intent.action.VIEW";

    private void printIntent(String tag, Intent intent) {
        // Calling equals on the constant means a null action simply fails the test. A null data
        // string also fails, through the explicit check.
        if (FROM_BROWSER_ACTION.equals(intent.getAction())) {
            if (intent.getDataString() != null && (intent.getDataString().startsWith("http://") || intent.getDataString().startsWith("https://"))) {
                DTReportApi.reportWebLoad(false, intent.getDataString());
            }
        }
        // Reads the intent's fields on a background thread; the values are not used further
        Thread thread = new Thread(() -> {
            try {
                intent.toString();
                intent.getAction();
                intent.getDataString();

                Bundle extras = intent.getExtras();
                if (extras != null && !extras.isEmpty()) {
                    for (String key : extras.keySet()) {
                        Object value = extras.get(key);
                        String desc = value != null ? value.toString() : "null";
                        limitString(desc);
                    }
                }

            } catch (Exception e) {
                InstrumentationInstaller.logger.info("Error printing intent:" + e.getMessage());
            }
        });
        thread.start();

    }

    @Override
    public ActivityResult execStartActivity(Context who, android.os.IBinder contextThread, android.os.IBinder token,
                                            Activity target, Intent intent, int requestCode, Bundle options) {
        printIntent("startActivity1", intent);
        return invokeOriginal(who, contextThread, token, target, intent, requestCode, options);
    }

    @Override
    public ActivityResult execStartActivity(Context who, android.os.IBinder contextThread, android.os.IBinder token,
                                            String target, Intent intent, int requestCode, Bundle options) {
        printIntent("startActivity2", intent);
        return invokeOriginal(who, contextThread, token, target, intent, requestCode, options);
    }


    public ActivityResult execStartActivity(Context who, android.os.IBinder contextThread, android.os.IBinder token,
                                            Activity target, Intent intent, int requestCode) {
        printIntent("startActivity3", intent);
        return invokeOriginal(who, contextThread, token, target, intent, requestCode, null);
    }
}
