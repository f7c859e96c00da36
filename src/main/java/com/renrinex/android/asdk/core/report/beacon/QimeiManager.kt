/*
 * Keeps the device's qimei and qimei36 identifiers in memory and in shared preferences and passes
 * qimei36 on to the reporting, crash and diagnostics libraries. saveQimei is the main entry: it
 * stores changed values, sets the back_qimei public report parameter and, for a non-empty qimei36,
 * starts HyDeviceProxy's device fingerprinting and reads two device IDs into the companion.
 * notifySafeDeviceId then reports the alternate ID once per distinct value in the process.
 * Instances come from the double-checked getInstance singleton.
 */
package com.renrinex.android.asdk.core.report.beacon

import android.text.TextUtils
import com.hy.HyDeviceProxy
import com.tencent.bugly.library.Bugly
import com.tencent.tddiag.TDDiag
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.BuglyLogHolder
import com.renrinex.android.asdk.core.log.LogUtil2
import com.renrinex.android.asdk.core.report.datong.DTReportApi
import com.renrinex.android.asdk.core.utils.SpUtils

class QimeiManager private constructor() {
    var qimeiCache: String? = null
    var oaid: String? = null
    var qimei36Cache: String? = null

    var qimeiTag = ""

    /**
     * Caches start as null and are filled from preferences on first use; an empty incoming value
     * leaves the stored one unchanged.
     */
    fun saveQimei(qimei: String?, qimei36: String) {
        if (qimeiCache == null) {
            qimeiCache = SpUtils.getSpString(ASDKManager.app, "key_qimei_cache")
        }
        if (!TextUtils.isEmpty(qimei)) {
            // Preferences are written only when the value changes, so saving the same qimei twice
            // writes it once.
            if (TextUtils.isEmpty(qimeiCache) || qimeiCache != qimei) {
                LogUtil2.debug("QimeiManagerLog", "save qimei to setting:key_qimei_cache from ${qimeiCache} to $qimei")
                SpUtils.putSpString(ASDKManager.app, "key_qimei_cache", qimei)
                qimeiCache = qimei
            }
        }
        if (qimei36Cache == null) {
            qimei36Cache =
                SpUtils.getSpString(ASDKManager.app, "key_qimei_36_cache")
        }
        var qimei36Tmp = qimei36Cache
        if (!TextUtils.isEmpty(qimei36)) {
            if (TextUtils.isEmpty(qimei36Tmp) || qimei36Tmp != qimei36) {
                LogUtil2.debug("QimeiManagerLog", "save qimei to setting:key_qimei_36_cache from ${qimei36Tmp} to $qimei36")
                SpUtils.putSpString(ASDKManager.app, "key_qimei_36_cache", qimei36)
                qimei36Tmp = qimei36
            }
        }
        qimei36Cache = qimei36Tmp
        // A missing qimei36 is sent as an empty string.
        DTReportApi.setPublicParam("back_qimei", qimei36Tmp ?: "")
        if (!TextUtils.isEmpty(qimei36)) {
            HyDeviceProxy.getInstance().setQimei36("", qimei36)
            HyDeviceProxy.getInstance().setAppId("1024")
            HyDeviceProxy.getInstance().startDeviceFingerprint(ASDKManager.app)
            originDeviceId = HyDeviceProxy.getInstance().deviceId
            riskSafeDeviceId = HyDeviceProxy.getInstance().deviceIdAlt
            LogUtil2.debug("QimeiManagerLog", "OriginDeviceId: $originDeviceId ,RiskSafeDeviceId: $riskSafeDeviceId")
            notifySafeDeviceId()
            // A new RiskDeviceWatcher is added on every call that has a non-empty qimei36.
            HyDeviceProxy.getInstance().addWatcher(RiskDeviceWatcher())
        }
        // Bugly receives the incoming qimei36 even when it is empty, while TDDiag gets the cached
        // value, which keeps the stored one in that case.
        Bugly.updateUniqueId(ASDKManager.app, qimei36)
        BuglyLogHolder.logger.info("builder.uniqueId---updateUniqueId--" + qimei36)
        TDDiag.setUserId(getInstance().getQimei36() ?: "")

    }

    /**
     * Reads preferences again on each call until a non-null value has been cached.
     */
    fun getQimei36(): String? {
        if (qimei36Cache != null) {
            return qimei36Cache
        }
        qimei36Cache = SpUtils.getSpString(ASDKManager.app, "key_qimei_36_cache")
        return qimei36Cache
    }

    companion object {
        /**
         * Volatile so the unlocked null check in getInstance sees a fully built instance.
         */
        @Volatile
        private var instance: QimeiManager? = null

        @JvmField
        var riskSafeDeviceId = ""
        @JvmField
        var originDeviceId = ""
        @JvmStatic
        fun getInstance(): QimeiManager {
            if (instance == null) {
                synchronized(QimeiManager::class.java) {
                    if (instance == null) {
                        instance =
                            QimeiManager()
                    }
                }
            }
            return instance!!
        }

        // risk device ids that have already been reported
        private val reportedRiskIds = hashMapOf<String, Boolean>()

        /**
         * Empty IDs and IDs already in reportedRiskIds are skipped, so each distinct ID sends one
         * AccountRiskRequest event per process.
         */
        @JvmStatic
        fun notifySafeDeviceId() {
            val params = hashMapOf<String, String>()
            if (riskSafeDeviceId.isEmpty()) {
                return
            }
            if (reportedRiskIds.containsKey(riskSafeDeviceId)) {
                return
            }
            reportedRiskIds[riskSafeDeviceId] = true
            params["sdid"] = riskSafeDeviceId
            params["deviceid"] = originDeviceId


            DTReportApi.reportEventAsync("AccountRiskRequest", params)

            LogUtil2.info("QimeiManagerLog", "GetRiskID---notifySafeDeviceId----report---risk_sd_id:$riskSafeDeviceId")
        }
    }
}
