/*
 * Handles risk-device id changes: an unchanged id is ignored; otherwise it replaces
 * QimeiManager.riskSafeDeviceId, logs it beside the origin id, refreshes ASDKManager device info,
 * then calls QimeiManager.notifySafeDeviceId.
 */
package com.renrinex.android.asdk.core.report.beacon;

import com.hy.HyDeviceWatcher;
import com.renrinex.android.asdk.core.ASDKManager;
import com.renrinex.android.asdk.core.log.LogUtil2;

@SuppressWarnings("ALL")
public final class RiskDeviceWatcher implements HyDeviceWatcher {

    @Override
    public void onDeviceIdChanged(String riskDeviceId) {
        if (QimeiManager.riskSafeDeviceId.equals(riskDeviceId)) {
            return;
        }
        QimeiManager.riskSafeDeviceId = riskDeviceId;
        LogUtil2.logDebug("QimeiManagerLog", "------------updateRiskDevice-----------------:" + QimeiManager.originDeviceId + ", " + QimeiManager.riskSafeDeviceId);
        ASDKManager.refreshDeviceInfo();
        QimeiManager.notifySafeDeviceId();
    }
}
