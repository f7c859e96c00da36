/*
 * Facade over DeviceFingerprintSDK that exposes its two device ids and forwards each SDID its
 * handler receives to every registered HyDeviceWatcher. It also stores the app id and qimei36
 * value both in static AppInfo fields and in the "hydeviceid_j" preferences file.
 */
package com.hy;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dallevex.security.DeviceFingerprintSDK;
import com.dallevex.security.SdidHandler;
import com.dallevex.security.unifyid.DeviceInfo.AppInfo;
import com.dallevex.security.utils.AndroidUtils;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class HyDeviceProxy {

    public static HyDeviceProxy instance = new HyDeviceProxy();
    private static boolean initialized = false;
    /**
     * Evaluated when the class loads, so an application context must already be reachable. A null
     * context here fails class initialization.
     */
    public static SharedPreferences prefs = AndroidUtils.getApplicationContext().getSharedPreferences("hydeviceid_j", Context.MODE_PRIVATE);
    /**
     * Copy-on-write lets watchers be added while the callback loop runs. The loop sees the list as
     * it was when iteration began.
     */
    public CopyOnWriteArrayList watchers = new CopyOnWriteArrayList();

    public static boolean isInitialized() {
        return initialized;
    }

    public static HyDeviceProxy getInstance() {
        return instance;
    }

    public void addWatcher(HyDeviceWatcher watcher) {
        watchers.add(watcher);
    }

    public String getDeviceId() {

        return DeviceFingerprintSDK.getInstance().getCDID();
    }
    public String getDeviceIdAlt() {

        return DeviceFingerprintSDK.getInstance().getSDID();
    }
    public void startDeviceFingerprint(Context context) {
        DeviceFingerprintSDK.getInstance().init();
        DeviceFingerprintSDK.getInstance().addHandler(new SdidHandler() {
            @Override
            public void onSdidReceived(String sdid) {

                Iterator iterator = watchers.iterator();
                while (iterator.hasNext()) {
                    HyDeviceWatcher watcher = (HyDeviceWatcher) iterator.next();
                    watcher.onDeviceIdChanged(sdid);
                }
            }

        });
    }
    public void setAppId(String appId) {
        {
            Log.i("HyDeviceProxy", " appid:" + appId);

        }
        // This is the static field HttpUtils.reportDeviceInfo sends as "appid".
        AppInfo.appId = appId;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("appid", appId);
        editor.apply();
    }
    public void setQimei36(String deviceId,String qimei36) {
        {
            Log.i("HyDeviceProxy", " qimei36:" + qimei36);

        }
        // Only qimei36 is persisted; the device id is held in memory only.
        AppInfo.cachedDeviceId = deviceId;
        AppInfo.cachedQimei = qimei36;
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("qimei36", qimei36);
            editor.apply();
        }
    }
}
