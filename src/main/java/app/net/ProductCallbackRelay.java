/*
 * Logs failure, success and stop with "Fail", "Succ" and "Stop" and then forwards the untouched
 * NetResult to the matching GetProductCallback method, skipping the call when the callback is
 * null. It behaves the same as ProductCallbackAdapter.
 */
package app.net;

import com.vallera.oversea.newapi.response.GetProductCallback;

import app.net.core.NetCallback;
import app.net.core.NetResult;

public final class ProductCallbackRelay implements NetCallback {
    public final RequestLogger logger;
    public final GetProductCallback callback;

    public ProductCallbackRelay(RequestLogger logger, GetProductCallback callback) {
        this.logger = logger;
        this.callback = callback;
    }

    @Override
    public final void onFailure(NetResult netResult) {
        RequestLogger.log(logger, netResult, "Fail");
        if (callback != null) {
            callback.onFailure(netResult);
        }
    }

    @Override
    public final void onSuccess(NetResult netResult) {
        RequestLogger.log(logger, netResult, "Succ");
        if (callback != null) {
            // No code check happens on this path: whatever NetResult reaches onSuccess is
            // forwarded as a success.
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
