/*
 * Runs one init_asdk request: the SDKInitReq is encoded to JSON through its Companion serializer
 * and sent with NetManager.sendRequest. The call also gets the application and an InitAsdkCallback
 * built from the logger and the continuation, so the pending caller is completed by that callback
 * whenever sending does not throw.
 */
package com.renrinex.android.asdk.core.net.service;

import android.app.Application;

import com.renrinex.android.asdk.core.log.Logger2;
import com.renrinex.android.asdk.core.log.LoggerFactory;
import com.renrinex.android.asdk.core.manager.NetManager;
import com.renrinex.android.asdk.core.net.entity.SDKInitReq;
import com.renrinex.android.asdk.core.utils.JsonUtil;

import kotlinx.coroutines.CancellableContinuation;

public final class InitSdkTask implements Runnable {
    public final SDKInitReq req;
    public final Application application;
    public final CancellableContinuation callback;

    public InitSdkTask(SDKInitReq req, Application application, CancellableContinuation callback) {
        this.req = req;
        this.application = application;
        this.callback = callback;
    }

    public void run() {
        try {
            Logger2 logger = LoggerFactory.getLogger("sendRequestLog");
            // The logged method name matches the one passed to sendRequest; keep the two strings
            // equal when either changes.
            logger.debug("method: init_asdk, thread: " + Thread.currentThread() + " ");
            String body = JsonUtil.json.encodeToString(SDKInitReq.Companion.serializer(), this.req);
            NetManager.sendRequest(this.application, "init_asdk", body, new InitAsdkCallback(logger, this.callback));
        } catch (Throwable e) {
            // Any throwable from encoding or sending is caught, printed and handed to the
            // continuation here, never propagated to the running thread.
            e.printStackTrace();
            this.callback.cancel(e);
        }
    }
}
