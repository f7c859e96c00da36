/*
 * Supplies application-level values that DeviceInfo returns to native code: an app id, the version
 * name, a fixed SDK version string, install and update times as JSON, and whether HyDeviceProxy is
 * initialized. getAppId checks its sources in order: the static field, then the appid preference
 * in HyDeviceProxy.prefs, then a fixed mapping from package names, then HY_APPID metadata, and
 * finally the package name itself. cachedDeviceId and cachedQimei are public static fields that
 * DeviceInfo returns as they stand.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dallevex.security.utils.AndroidUtils;
import com.hy.HyDeviceProxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AppInfo {

    public static String cachedDeviceId = "";
    public static String appId;
    public static String cachedQimei = "";
    public static String getAppId() {
        if (!TextUtils.isEmpty(appId)) {
            return appId;
        }

        // A stored preference wins over the package mapping but is not copied into appId, so prefs
        // is read again on every call until appId is set.
        if (!HyDeviceProxy.prefs.getString("appid", "").isEmpty()) {
            return HyDeviceProxy.prefs.getString("appid", "");
        }

        Context context = AndroidUtils.getApplicationContext();
        String packageName = context.getPackageName();
        if (packageName.equals("com.duowan.kiwi")) {
            appId = "5008";
        } else if (packageName.equals("com.duowan.live")) {
            appId = "5109";
        } else if (packageName.equals("com.dallevex.nimo") || packageName.contains("com.dallevex.nimogameassist")) {
            appId = "1005";
        } else if (packageName.equals("com.hucheng.lemon")) {
            appId = "350001";
        } else if (packageName.equals("com.dallevex.fig")) {
            appId = "5192";
        } else {
            // Only this branch falls back further. For example, with no HY_APPID metadata, the
            // package org.example.app becomes the appId org.example.app.
            appId = AndroidUtils.getMetaData(context, "HY_APPID");
            if (appId == null || appId.isEmpty()) {
                appId = packageName;
            }
        }
        return appId;
    }

    public static String getInstallAndUpdateTime(Context context) {
        // -1 means the value was not read. If the package lookup throws, both values stay negative
        // and the map stores unknown for each.
        long installTime = -1;
        long updateTime = -1;
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            installTime = packageInfo.firstInstallTime;
            updateTime = packageInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Map map = new HashMap();
        Date date;
        SimpleDateFormat sdf = null;
        String installDateString = "unknown";
        String updateDateString = "unknown";

        if (installTime >= 0) {
            date = new Date(installTime);
            // SimpleDateFormat uses the device's default time zone, so the same install time can
            // format differently on devices set to different zones.
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            installDateString = sdf.format(date);
        }

        if (updateTime >= 0) {
            date = new Date(updateTime);
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            updateDateString = sdf.format(date);
        }

        map.put("app_first_install_time", installDateString);
        map.put("app_update_time", updateDateString);

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String json = gson.toJson(map);
        return json;
    }

    public static String getVersionName() {
        Context context = AndroidUtils.getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        String versionName = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns null when the package lookup throws NameNotFoundException.
        return versionName;
    }

    public static String getSdkVersion() {
        return "1.14.21-buff";
    }

    /**
     * Returned as a long because DeviceInfo.getLongInfo passes it to native code under item id 4.
     */
    public static long isProxyEnabled() {
        if (HyDeviceProxy.isInitialized()) {
            return 1;
        }
        return 0;
    }
}
