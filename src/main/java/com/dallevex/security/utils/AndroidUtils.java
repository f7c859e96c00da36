/*
 * Helpers for finding the process-wide Application context, the current and declared process
 * names, and manifest meta-data. isCurrentProcessMain chains them: it takes the context from
 * getApplicationContext and reads the package's declared process name through
 * getApplicationProcessName. isMainProcess then compares that name with what resolveProcessName
 * reports for the running process. Reflection failures are swallowed, so callers get a null
 * context or an unchanged name rather than an exception.
 */
package com.dallevex.security.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class AndroidUtils {

    /**
     * Filled on the first non-null lookup. A null result is not cached, so later calls retry the
     * reflection.
     */
    private static android.content.Context appContext;

    public static android.content.Context getApplicationContext() {
        if (appContext != null) {

            return appContext;
        }
        // Tries ActivityThread.currentApplication first and uses AppGlobals.getInitialApplication
        // only when that returns null. Any reflection failure leaves the result null.
        try {
            //ActivityThread的currentapplication
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method currentApplication = cls.getMethod("currentApplication", new Class[0]);
            appContext = (android.content.Context) currentApplication.invoke(cls, new Object[0]);
            //AppGlobals的getInitialApplication
            if (appContext == null) {
                Class<?> globalsCls = Class.forName("android.app.AppGlobals");
                Method getInitApplication = globalsCls.getMethod("getInitialApplication", new Class[0]);
                appContext = (android.content.Context) getInitApplication.invoke(globalsCls, new Object[0]);
            }
        } catch (Exception e) {
            appContext = null;
        }
        return appContext;
    }


    /**
     * On API 28 and above, replaces the argument with the value of Application.getProcessName().
     * Below 28, or if the call throws, the argument comes back unchanged, so it serves as the
     * default.
     */
    public static String resolveProcessName(String processName) {
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                Class it = Class.forName("android.app.Application");
                Method m = it.getDeclaredMethod("getProcessName");
                processName = (String) m.invoke(null);
            } catch (Throwable it) {
                it.printStackTrace();
            }
        }
        return processName;
    }

    /**
     * 获取APP的进程名
     *
     * @param context
     * @return
     * @throws PackageManager.NameNotFoundException
     */
    public static String getApplicationProcessName(android.content.Context context) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo it = packageManager.getApplicationInfo(context.getPackageName(), 0);
        return it.processName;
    }


    /**
     * 取meta-data标注值。
     *
     * @param name
     * @return
     */
    public static String getMetaData(android.content.Context context,String name) {
        // Results: an empty string when there is no meta-data bundle, and null when the package is
        // not found or the key holds neither a string nor an integer.
        String value = "";
        try {

            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                value = appInfo.metaData.getString(name);
                if (value == null) {
                    // getString returns null for non-string values, so integers are read here. -1
                    // doubles as the not-found marker, so a stored -1 also yields null.
                    int reValue = appInfo.metaData.getInt(name, -1);
                    if (reValue != -1) {
                        value = String.valueOf(reValue);
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            value = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 当前进程是否为主进程。
     *
     */
    public static boolean isCurrentProcessMain(int pid) {

        boolean isMain = false;
        android.content.Context ctx=getApplicationContext();

        try {
            String packageName = getApplicationProcessName(ctx);
            isMain = isMainProcess(ctx, pid, packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isMain;

    }

    public static boolean isMainProcess(android.content.Context application, int pid, String it) {
        if (it == null) {

            return false;

        }
        String processName = resolveProcessName(it);
        // Below API 28 resolveProcessName returns its argument, so this comparison is then always
        // true.
        boolean isMainP = it.equals(processName);
        {
            Log.i("hyudb", "isMain:" + isMainP + " pid:" + pid);

            Log.i("hyudb", "processName:" + processName);

        }
        return isMainP;
    }
}
