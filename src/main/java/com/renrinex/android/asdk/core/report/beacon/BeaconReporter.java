/*
 * Sets up the Beacon reporting SDK and sends ReportEvent2 events through it. init sets channel and
 * app version, builds an HTTP-mode config, starts identifier retrieval through QseaSDK, then
 * starts BeaconReport, sets the shared initialized flag and requests the OAID. report hands each
 * event to a lazily created beacon handler thread once initialized; before that it waits seven
 * seconds on the default handler and runs init itself if still needed. Identifiers that arrive
 * asynchronously (qimei, OAID) are pushed into BeaconReport, QimeiManager, shared preferences and
 * DTReportApi public parameters.
 */
package com.renrinex.android.asdk.core.report.beacon;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.ola.qsea.sdk.IAsyncQseaListener;
import com.ola.qsea.sdk.IQseaSDK;
import com.ola.qsea.sdk.QseaSDK;
import com.tencent.beacon.event.open.BeaconConfig;
import com.tencent.beacon.event.open.BeaconEvent;
import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.beacon.event.open.EventResult;
import com.tencent.beacon.event.open.EventType;
import com.tencent.qmsp.sdk.u.U;
import com.renrinex.android.asdk.core.ASDKManager;
import com.renrinex.android.asdk.core.client.ClientUtils;
import com.renrinex.android.asdk.core.log.LogUtil2;
import com.renrinex.android.asdk.core.log.Logger2;
import com.renrinex.android.asdk.core.log.LoggerFactory;
import com.renrinex.android.asdk.core.report.datong.DTReportApi;
import com.renrinex.android.asdk.core.thread.ReportHandler;
import com.renrinex.android.asdk.core.thread.ThreadHandlers;
import com.renrinex.android.asdk.core.utils.SpUtils;

@SuppressWarnings("ALL")
public abstract class BeaconReporter {
    public static final Logger2 logger = LoggerFactory.getLogger("BeaconApi");
    /**
     * Volatile so a report call on any thread sees the flag; it is set only after start has
     * returned.
     */
    public static volatile boolean initialized = false;

    public static void init() {
        String channel = ClientUtils.getChannel();
        BeaconReport.getInstance().setChannelID(channel);

        String s = "1.0.19_10019_3";
        if (!TextUtils.isEmpty(s)) {
            BeaconReport.getInstance().setAppVersion(s);
        }

        Application application = ASDKManager.app;
        BeaconConfig.Builder builder = BeaconConfig.builder().setIsSocketMode(false)
            .setHttpAdapter(new BeaconHttpAdapter())
            .setUploadHost("svibeacon.onezapp.com").setModel(Build.MODEL).pagePathEnable(false);

        BeaconConfig config = builder.build();
        initQimei();

        BeaconReport.getInstance().start(
            application, "YOUR_BEACON_APP_KEY", config);
        BeaconReport.getInstance().setLogAble(false);
        // Set before the OAID request, so reports made from here on go straight to the beacon
        // handler instead of the delayed path.
        initialized = true;
        initOaid(application);
    }

    public static void initOaid(Application application) {
        // Any failure of the OAID library, including missing classes, is swallowed so init still
        // completes.
        try {
            U.init_o(application, true, false);
            U.getOAID(BeaconReporter::onOaidReceived);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Receives the OAID lookup result; the oaid is cached in preferences as given, but a null oaid
     * is published to DTReportApi as an empty string.
     */
    public static void onOaidReceived(boolean isEnable, String aaid, String oaid) {
        logger.debug("getOAID: isEnable: {}, aaid: {}, oaid: {}", isEnable, aaid, oaid);
        QimeiManager.getInstance();
        SpUtils.putSpString(ASDKManager.app, "key_oaid_cache", oaid);
        LogUtil2.logDebug("向 Setting 中存入 oaid: {}", oaid);
        DTReportApi.setPublicParam("oaid", oaid == null ? "" : oaid);
    }

    /**
     * Queues an event: after init it goes to the beacon handler; otherwise it runs once after 7000
     * ms on the default handler, calling init first if still needed.
     */
    public static void report(final ReportEvent2 report) {
        if (initialized) {
            Handler handler;
            // Locks on ThreadHandlers.class so concurrent first callers create the beacon handler
            // only once.
            synchronized (ThreadHandlers.class) {
                if (ThreadHandlers.beaconHandler == null) {
                    ThreadHandlers.beaconHandler = ThreadHandlers.createHandler(ReportHandler.BeaconReportHandler);
                }
                handler = ThreadHandlers.beaconHandler;
            }
            handler.post(() -> doReport(report));
        }
        else {
            ThreadHandlers.getDefaultHandler().postDelayed(
                () -> {
                    // Rechecked inside the delayed task because init may have run during the
                    // seven-second wait.
                    if (!initialized) {
                        init();
                    }
                    doReport(report);
                }, 7000);
        }
    }

    /**
     * Configures QseaSDK with the same app key and channel, enabling the listed identifier sources
     * and audit, then requests the ids asynchronously.
     */
    public static void initQimei() {
        String channel = ClientUtils.getChannel();

        QimeiManager.getInstance();
        IQseaSDK qseaSDK = QseaSDK.getInstance("YOUR_BEACON_APP_KEY");
        qseaSDK.getStrategy().enableIMEI(true).enableIMSI(true).enableAndroidId(true)
            .enableMAC(true).enableCid(true).enableProcessInfo(true);
        qseaSDK.getStrategy().enableAudit(true);
        qseaSDK.setLogAble(false)
            .setChannelID(channel)
            .init(ASDKManager.app);

        IAsyncQseaListener qseaListener = qsea -> {
            // A null result is dropped, leaving BeaconReport and QimeiManager without a qimei.
            if (qsea == null) return;
            logger.debug("id -" + qsea.getQsea36());
            // Both id forms are pushed to BeaconReport and saved in QimeiManager.
            BeaconReport.getInstance().setQimei(qsea.getQsea16(), qsea.getQsea36());
            QimeiManager.getInstance().saveQimei(qsea.getQsea16(), qsea.getQsea36());
            logger.debug("get qimei: " + qsea.getQsea36());
        };

        qseaSDK.getQsea(qseaListener);
    }

    /**
     * Builds a BeaconEvent from the report's code, params and success flag, typed REALTIME when
     * realtime is set and NORMAL otherwise, then logs the result; a null report does nothing.
     */
    public static void doReport(ReportEvent2 report) {
        if (report == null) {
            return;
        }

        EventResult result;
        try {
            BeaconEvent.Builder builder = BeaconEvent.builder()
                .withCode(report.code).withParams(report.params).withIsSucceed(report.succeed);
            EventType eventType = report.realtime ? EventType.REALTIME : EventType.NORMAL;
            BeaconEvent reportEvent = builder.withType(eventType).build();
            result = BeaconReport.getInstance().report(reportEvent);
        }
        catch (Throwable e) {
            logger.debug("onUserAction Exception", e);
            result = new EventResult(103, 0, e.getMessage());
        }
        logger.debug("userActionReport EventResult{ eventID:" + result.eventID + ", " +
            "errorCode: " + result.errorCode + ", errorMsg: " + result.errMsg + "}");
    }

}
