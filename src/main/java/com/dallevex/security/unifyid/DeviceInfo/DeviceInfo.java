/*
 * Maps the numeric item ids that native code asks for, through NativeBridge.b and c, to the
 * classes that collect each value. When the native library did not load, context stays null and
 * both lookups stop early: getStringInfo returns null and getLongInfo returns -1. Unknown ids give
 * null on the string path and -2 on the long path, so on the long path native code can tell a
 * missing context from an unknown id.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import android.content.Context;

import com.dallevex.security.hydeviceid.NativeBridge;
import com.dallevex.security.utils.AndroidUtils;
import com.hy.HyDeviceProxy;

// Looks up device information items by numeric id
public class DeviceInfo {
    // Application context, only set when the native module was loaded
    private static Context context;

    static {
        // Reading this flag runs NativeBridge's static initializer first, so the check shows
        // whether the library actually loaded.
        if (NativeBridge.nativeModuleLoaded) {
            context = AndroidUtils.getApplicationContext();
        } else {
            context = null;
        }
    }

    public static String getStringInfo(int opt) {
        if (context == null) {
            return null;
        }
        switch (opt) {
            case 1:
                return AppInfo.getAppId();
            case 2:
                return AppInfo.getVersionName();
            case 3:
                return AppInfo.getSdkVersion();
            case 5:
                return AppInfo.getInstallAndUpdateTime(context);
            case 10000:
                return Other.getResultJson();
            case 102:
                return Telephone.getAndroidId(context);
            case 107:
                return AppInfo.cachedDeviceId;
            case 300:
                return Screen.getResolutionJson(context);
            case 1001:
                return Telephone.getInputDevicesJson();
            case 1002:
                return Telephone.getDisplaysJson(context);
            case 303:
                return Screen.isLargeScreen(context);
            case 304:
                return Screen.getScreenDiagonal(context);
            case 403:
                return Battery.getCapacityMah();
            case 401:
                return Battery.getVoltage();
            case 402:
                return Battery.getTemperature();
            case 404:
                return Battery.getPluggedState();
            case 405:
                return Battery.getCurrentMa();
            case 406:
                return Battery.getPowerWatts();
            case 400:
                return Battery.getBatteryLevel();
            case 108:
                // Prefers the in-memory cachedQimei and falls back to the qimei36 preference,
                // which gives an empty string when it is absent.
                if (AppInfo.cachedQimei.isEmpty()) {
                    return HyDeviceProxy.prefs.getString("qimei36", "");
                }else {
                    return AppInfo.cachedQimei;
                }

            default:
                return null;
        }
    }

    public static long getLongInfo(int opt) {
        if (context == null) {
            return -1L;
        }
        switch (opt) {
            case 201:
                return Storage.getDataTotalMb();
            case 202:
                return Storage.getDataAvailableMb();
            case 203:
                return Storage.getExternalTotalMb();
            case 204:
                return Storage.getExternalAvailableMb();
            case 4:
                return AppInfo.isProxyEnabled();                
            default:
                return -2L;
        }
    }

}
