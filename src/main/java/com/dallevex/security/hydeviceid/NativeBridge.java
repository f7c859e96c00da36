/*
 * Loads the hydeviceid native library once, in the static initializer, and records success in
 * nativeModuleLoaded, which other classes check before calling any native method. The native
 * declarations are calls from Java into the library. The single-letter static methods run the
 * other way: they let native code send data through HttpUtils, read string and long device items,
 * pass an identifier to the SDK's handlers, check the main process, hash a file and write to the
 * log.
 */
package com.dallevex.security.hydeviceid;

import android.util.Log;

import com.dallevex.security.DeviceFingerprintSDK;
import com.dallevex.security.unifyid.DeviceInfo.DeviceInfo;
import com.dallevex.security.unifyid.DeviceInfo.Other;
import com.dallevex.security.utils.AndroidUtils;
import com.dallevex.security.utils.HttpUtils;

public class NativeBridge {
    public static boolean nativeModuleLoaded;

    static {
        // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch. Without
        // that catch a missing library would fail class initialization instead of leaving the flag
        // false.
        boolean loaded;
        try {
            System.loadLibrary("hydeviceid");
            loaded = true;
        } catch (Exception e) {
            loaded = false;
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
        }
        nativeModuleLoaded = loaded;
    }

    public native static void init();
    public native static String getCDIDNative();
    public native static String getHDIDNative();

    public native static String getSDIDNative();

    // The static methods below are called from the native library, so their names must not change.
    public static byte[] a(int type, String path, boolean flag, boolean flag2, byte[] data, String extra) {
        // flag and flag2 are not used here; only type, path, data and extra are passed to
        // HttpUtils.
        return HttpUtils.reportDeviceInfo(type, path, data, extra);
    }

    public static String b(int opt) {
        return DeviceInfo.getStringInfo(opt);
    }

    public static long c(int opt) {
        return DeviceInfo.getLongInfo(opt);
    }

    public static void d(String sdid, String callerSdk) {
        DeviceFingerprintSDK.getInstance().notifyHandlers(sdid, callerSdk);
    }

    public static boolean f(int value) {
        return AndroidUtils.isCurrentProcessMain(value);
    }

    public static String g(String filePath) {
        return Other.getFileMd5(filePath);
    }

    /**
     * Levels other than error, debug or info log nothing, and flag is never read. A null level
     * makes the String switch throw NullPointerException.
     */
    public static void klog(String message, String level, boolean flag) {
        switch (level) {
            case "error":
                Log.e("hydeviceid_error", message);
                break;
            case "debug":
                Log.d("hydeviceid_debug", message);
                break;
            case "info":
                Log.i("hydeviceid_info", message);
        }
    }
}
