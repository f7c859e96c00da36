/*
 * Runs one verify request: it encodes the VerifyReq to JSON through its Companion serializer, then
 * calls NetManager.sendRequest with the application, the JSON and a NetCallbackImpl. That callback
 * carries the logger and the continuation, and it receives the continuation whenever encoding and
 * sending do not throw.
 */
package com.renrinex.android.asdk.core.net.service;

import android.app.Application;

import com.renrinex.android.asdk.core.log.Logger2;
import com.renrinex.android.asdk.core.log.LoggerFactory;
import com.renrinex.android.asdk.core.manager.NetManager;
import com.renrinex.android.asdk.core.net.entity.VerifyReq;
import com.renrinex.android.asdk.core.utils.JsonUtil;

import kotlinx.coroutines.CancellableContinuation;

public final class VerifyTask implements Runnable {
    public final VerifyReq req;
    public final Application application;
    public final CancellableContinuation callback;

    public VerifyTask(VerifyReq req, Application application, CancellableContinuation callback) {
        this.req = req;
        this.application = application;
        this.callback = callback;
    }

    public void run() {
        try {
            Logger2 logger = LoggerFactory.getLogger("sendRequestLog");
            // The method name logged here is repeated in sendRequest below; keep the two strings
            // identical when changing either.
            logger.debug("method: verify, thread: " + Thread.currentThread() + " ");
            String body = JsonUtil.json.encodeToString(VerifyReq.Companion.serializer(), this.req);
            NetManager.sendRequest(this.application, "verify", body, new NetCallbackImpl(logger, this.callback));
        } catch (Throwable e) {
            // Any throwable from encoding or sending is caught, printed and handed to the
            // continuation here, never propagated to the running thread.
            e.printStackTrace();
            this.callback.cancel(e);
        }
    }
}
