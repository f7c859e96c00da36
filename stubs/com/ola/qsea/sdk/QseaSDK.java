// Stand-in for the qimei SDK: derives a stable device id pair from the app key, package and ANDROID_ID.
package com.ola.qsea.sdk;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * The strategy switches, setLogAble and setChannelID all ignore their argument in this stub,
 * unlike the qimei SDK, which applies them.
 */
public final class QseaSDK implements IQseaSDK, IQseaSDK.Strategy {
    private static final Map<String, QseaSDK> instances = new HashMap<>();
    private final String appKey;
    private Context context;

    private QseaSDK(String appKey) {
        this.appKey = appKey;
    }

    public static synchronized IQseaSDK getInstance(String appKey) {
        QseaSDK sdk = instances.get(appKey);
        if (sdk == null) {
            sdk = new QseaSDK(appKey);
            instances.put(appKey, sdk);
        }
        return sdk;
    }

    @Override public Strategy getStrategy() { return this; }
    @Override public Strategy enableIMEI(boolean b) { return this; }
    @Override public Strategy enableIMSI(boolean b) { return this; }
    @Override public Strategy enableAndroidId(boolean b) { return this; }
    @Override public Strategy enableMAC(boolean b) { return this; }
    @Override public Strategy enableCid(boolean b) { return this; }
    @Override public Strategy enableProcessInfo(boolean b) { return this; }
    @Override public Strategy enableAudit(boolean b) { return this; }
    @Override public IQseaSDK setLogAble(boolean b) { return this; }
    @Override public IQseaSDK setChannelID(String channel) { return this; }

    @Override
    public boolean init(Context context) {
        this.context = context.getApplicationContext();
        return true;
    }

    @Override
    public void getQsea(IAsyncQseaListener listener) {
        if (context == null) {
            listener.onQseaDispatch(null);
            return;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((appKey + "|" + context.getPackageName() + "|" + androidId).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02x", b & 0xff));
            String h = hex.toString();
            String q36 = h.substring(0, 8) + "-" + h.substring(8, 12) + "-" + h.substring(12, 16) + "-" + h.substring(16, 20) + "-" + h.substring(20, 32);
            listener.onQseaDispatch(new Qsea(h.substring(0, 16), q36));
        } catch (Exception e) {
            listener.onQseaDispatch(null);
        }
    }
}
