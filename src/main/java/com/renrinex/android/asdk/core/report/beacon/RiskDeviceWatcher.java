package com.renrinex.android.asdk.core.report.beacon;

import com.hy.HyDeviceWatcher;
import com.renrinex.android.asdk.core.ASDKManager;
import com.renrinex.android.asdk.core.log.LogUtil;

@SuppressWarnings("ALL")
public final class RiskDeviceWatcher implements HyDeviceWatcher {

    @Override
    public void a(String riskDeviceId) {
        if (QimeiManager.safeDeviceId.equals(riskDeviceId)) {
            return;
        }
        QimeiManager.safeDeviceId = riskDeviceId;
        LogUtil.logDebug("QimeiManagerLog", "------------updateRiskDevice-----------------:" + QimeiManager.originDeviceId + ", " + QimeiManager.safeDeviceId);
        ASDKManager.refreshDeviceInfo();
        QimeiManager.notifySafeDeviceId();
    }
}
