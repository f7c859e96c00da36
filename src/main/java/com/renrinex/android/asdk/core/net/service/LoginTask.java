/*
 * Runs one login request: it encodes the LoginReq to JSON through its Companion serializer, then
 * calls NetManager.sendRequest with the application, the JSON and a LoginCallback. That callback
 * carries the logger and the continuation, and it receives the continuation whenever encoding and
 * sending do not throw.
 */
package com.renrinex.android.asdk.core.net.service;

import android.app.Application;

import com.renrinex.android.asdk.core.log.Logger2;
import com.renrinex.android.asdk.core.log.LoggerFactory;
import com.renrinex.android.asdk.core.manager.NetManager;
import com.renrinex.android.asdk.core.net.entity.LoginReq;
import com.renrinex.android.asdk.core.utils.JsonUtil;

import kotlinx.coroutines.CancellableContinuation;

public final class LoginTask implements Runnable {
    public final LoginReq req;
    public final Application application;
    public final CancellableContinuation callback;

    public LoginTask(LoginReq req, Application application, CancellableContinuation callback) {
        this.req = req;
        this.application = application;
        this.callback = callback;
    }

    public void run() {
        try {
            Logger2 logger = LoggerFactory.getLogger("sendRequestLog");
            // The method name in this log line is repeated in sendRequest below; rename both
            // together so the log stays accurate.
            logger.debug("method: login, thread: " + Thread.currentThread() + " ");
            String body = JsonUtil.json.encodeToString(LoginReq.Companion.serializer(), this.req);
            NetManager.sendRequest(this.application, "login", body, new LoginCallback(logger, this.callback));
        } catch (Throwable e) {
            // Any throwable from encoding or sending is caught, printed and handed to the
            // continuation here, never propagated to the running thread.
            e.printStackTrace();
            this.callback.cancel(e);
        }
    }
}
