// Placeholder until src/main/java/com/hy/HyDeviceProxy.java compiles (devices helper): delete this file then.
package com.hy;

import android.content.Context;

import java.util.ArrayList;

public class HyDeviceProxy {
    public static HyDeviceProxy instance = new HyDeviceProxy();
    public ArrayList watchers = new ArrayList();

    public static HyDeviceProxy getInstance() {
        return instance;
    }

    public void addWatcher(HyDeviceWatcher watcher) {
        watchers.add(watcher);
    }

    public String getDeviceId() {
        return "";
    }

    public String getDeviceIdAlt() {
        return "";
    }

    public void startDeviceFingerprint(Context context) {
    }

    public void setAppId(String appId) {
    }

    public void setQimei36(String deviceId, String qimei36) {
    }
}
