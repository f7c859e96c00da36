/*
 * Resolves the app's channel id once and caches it in a shared static field, reading it through
 * ChannelUtils either from a supplied Context or from ASDKManager.app, and also exposes the
 * device's supported ABIs.
 */
package com.renrinex.android.asdk.core.client;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.renrinex.android.asdk.core.ASDKManager;
import com.renrinex.android.asdk.core.log.LogUtil2;
import com.renrinex.android.asdk.core.utils.ChannelUtils;
import com.renrinex.android.asdk.core.utils.ProcessUtil2;

public abstract class ClientUtils {

    /**
     * Shared cache for both getters: null means not yet resolved, so a null read is retried on the
     * next call, while an empty string stays cached.
     */
    public static String channel;

    public static String getChannelFromContext(Context context) {
        if (channel != null) {
            return channel;
        }
        channel = readChanel(context);
        LogUtil2.logDebug("ClientUtilsLog", "readChanel: " + channel);
        //force non-null channel for the example app
        if (TextUtils.isEmpty(channel) && ProcessUtil2.isExampleApp()) {
            channel = "";
        }
        // The result is never null, even when the cache is still unresolved.
        return channel != null ? channel : "";
    }

    public static String getChannel() {
        if (channel != null) {
            return channel;
        }

        channel = readChanel();
        LogUtil2.logDebug("ClientUtilsLog", "readChanel: " + channel);

        //force non-null channel for the example app
        if (TextUtils.isEmpty(channel) && ProcessUtil2.isExampleApp()) {
            channel = "";
        }

        return channel != null ? channel : "";
    }

    private static String readChanel(Context context) {
        return ChannelUtils.getChannelId(context);
    }

    private static String readChanel() {
        return ChannelUtils.getChannelId(ASDKManager.app);
    }

    /**
     * Returns the ABIs supported by the local device.
     */
    public static String[] getSupportedAbis() {
        return Build.SUPPORTED_ABIS;
    }


}
