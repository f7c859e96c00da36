/*
 * Logs each of the three outcomes with its own tag and then makes the same onFinish call on a
 * NotifyCallback. The NetResult is never passed on, so the receiver cannot tell success, failure
 * or stop apart. A null callback means only the log entry is written.
 */
package app.net;

import com.vallera.oversea.newapi.response.NotifyCallback;

import app.net.core.NetCallback;
import app.net.core.NetResult;

/**
 * 通知响应的NotifyCallback适配器。
 */
public final class NotifyFinishCallback implements NetCallback {
    public final RequestLogger logger;
    /** 业务通知回调。 */
    public final NotifyCallback callback;

    public NotifyFinishCallback(RequestLogger logger, NotifyCallback callback) {
        this.logger = logger;
        this.callback = callback;
    }

    @Override
    public final void onFailure(NetResult netResult) {
        RequestLogger.log(logger, netResult, "Fail");
        if (callback != null) {
            // Failure finishes the notification exactly as success does; the code and message go
            // only into the log.
            callback.onFinish();
        }
    }

    @Override
    public final void onStop(NetResult netResult) {
        RequestLogger.log(logger, netResult, "Stop");
        if (callback != null) {
            callback.onFinish();
        }
    }

    @Override
    public final void onSuccess(NetResult netResult) {
        RequestLogger.log(logger, netResult, "Succ");
        if (callback != null) {
            callback.onFinish();
        }
    }
}
