/*
 * Logs each outcome with a "Fail", "Succ" or "Stop" tag and then hands the unchanged NetResult to
 * the same-named method of a GetProductCallback. A null callback means only the log entry is
 * written. Its behaviour matches ProductCallbackForwarder and ProductCallbackRelay.
 */
package app.net;

import com.vallera.oversea.newapi.response.GetProductCallback;

import app.net.core.NetCallback;
import app.net.core.NetResult;

public final class ProductCallbackAdapter implements NetCallback {
    public final RequestLogger logger;
    public final GetProductCallback callback;

    public ProductCallbackAdapter(RequestLogger logger, GetProductCallback callback) {
        this.logger = logger;
        this.callback = callback;
    }

    @Override
    public final void onFailure(NetResult netResult) {
        RequestLogger.log(logger, netResult, "Fail");
        if (callback != null) {
            // The product callback receives the raw NetResult, so any check of its code or body is
            // left to the receiver.
            callback.onFailure(netResult);
        }
    }

    @Override
    public final void onSuccess(NetResult netResult) {
        RequestLogger.log(logger, netResult, "Succ");
        if (callback != null) {
            callback.onSuccess(netResult);
        }
    }

    @Override
    public final void onStop(NetResult netResult) {
        RequestLogger.log(logger, netResult, "Stop");
        if (callback != null) {
            callback.onStop(netResult);
        }
    }
}
