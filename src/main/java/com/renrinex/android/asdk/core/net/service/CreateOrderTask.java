/*
 * Runs one create_order request: it encodes the CreateOrderReq to JSON with the serializer from
 * its Companion, then passes that JSON, the application and a CreateOrderCallback to
 * NetManager.sendRequest. The callback holds the logger and the coroutine continuation, and it
 * receives that continuation whenever sending does not throw.
 */
package com.renrinex.android.asdk.core.net.service;

import android.app.Application;

import com.renrinex.android.asdk.core.log.Logger2;
import com.renrinex.android.asdk.core.log.LoggerFactory;
import com.renrinex.android.asdk.core.manager.NetManager;
import com.renrinex.android.asdk.core.net.entity.CreateOrderReq;
import com.renrinex.android.asdk.core.utils.JsonUtil;

import kotlinx.coroutines.CancellableContinuation;

public final class CreateOrderTask implements Runnable {
    public final CreateOrderReq req;
    public final Application application;
    public final CancellableContinuation callback;

    public CreateOrderTask(CreateOrderReq req, Application application, CancellableContinuation callback) {
        this.req = req;
        this.application = application;
        this.callback = callback;
    }

    public void run() {
        try {
            Logger2 logger = LoggerFactory.getLogger("sendRequestLog");
            // The method name appears here and again in sendRequest; keep both strings in step, or
            // the log will name the wrong request.
            logger.debug("method: create_order, thread: " + Thread.currentThread() + " ");
            String body = JsonUtil.json.encodeToString(CreateOrderReq.Companion.serializer(), this.req);
            NetManager.sendRequest(this.application, "create_order", body, new CreateOrderCallback(logger, this.callback));
        } catch (Throwable e) {
            // Any throwable from encoding or sending is caught, printed and handed to the
            // continuation here, never propagated to the running thread.
            e.printStackTrace();
            this.callback.cancel(e);
        }
    }
}
