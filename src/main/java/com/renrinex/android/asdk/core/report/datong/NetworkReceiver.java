/*
 * Broadcast receiver that, on any broadcast, checks connectivity on the main handler 500 ms later
 * and publishes the result to DTReportApi as the network_available public parameter.
 */
package com.renrinex.android.asdk.core.report.datong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrinex.android.asdk.core.ASDKManager;
import com.renrinex.android.asdk.core.thread.ThreadHandlers;
import com.renrinex.android.asdk.core.utils.NetworkUtil;

@SuppressWarnings("ALL")
public final class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not inspected; each broadcast posts its own delayed check.
        ThreadHandlers.getMainHandler().postDelayed(NetworkReceiver::refreshNetworkAvailable, 500);
    }

    public static void refreshNetworkAvailable() {
        boolean connected = NetworkUtil.isNetworkConnected(ASDKManager.app);
        DTReportApi.logger.info("refreshNetworkAvailable, 刷新网络是否可用: " + connected);
        // Stored as the string "true" or "false".
        DTReportApi.setPublicParam("network_available", String.valueOf(connected));
    }
}
