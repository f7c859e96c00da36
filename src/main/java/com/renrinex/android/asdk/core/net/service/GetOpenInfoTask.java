/*
 * Runs one get_open_info request: it encodes the GetOpenInfoReq to JSON through its Companion
 * serializer, then calls NetManager.sendRequest with the application, the JSON and a
 * GetOpenInfoCallback. That callback carries the logger and the continuation, and it receives the
 * continuation whenever encoding and sending do not throw.
 */
package com.renrinex.android.asdk.core.net.service;

import android.app.Application;

import com.renrinex.android.asdk.core.log.Logger2;
import com.renrinex.android.asdk.core.log.LoggerFactory;
import com.renrinex.android.asdk.core.manager.NetManager;
import com.renrinex.android.asdk.core.net.entity.GetOpenInfoReq;
import com.renrinex.android.asdk.core.utils.JsonUtil;

import kotlinx.coroutines.CancellableContinuation;

public final class GetOpenInfoTask implements Runnable {
    public final GetOpenInfoReq req;
    public final Application application;
    public final CancellableContinuation callback;

    public GetOpenInfoTask(GetOpenInfoReq req, Application application, CancellableContinuation callback) {
        this.req = req;
        this.application = application;
        this.callback = callback;
    }

    public void run() {
        try {
            Logger2 logger = LoggerFactory.getLogger("sendRequestLog");
            // The text after "method:" matches the request method passed below; keep the two
            // identical when renaming either one.
            logger.debug("method: get_open_info, thread: " + Thread.currentThread() + " ");
            String body = JsonUtil.json.encodeToString(GetOpenInfoReq.Companion.serializer(), this.req);
            NetManager.sendRequest(this.application, "get_open_info", body, new GetOpenInfoCallback(logger, this.callback));
        } catch (Throwable e) {
            // Any throwable from encoding or sending is caught, printed and handed to the
            // continuation here, never propagated to the running thread.
            e.printStackTrace();
            this.callback.cancel(e);
        }
    }
}
