/*
 * Relays outcomes to a GetProductCallback: each of failure, success and stop is logged with its
 * short tag first and then forwarded with the same NetResult to the matching method. A null
 * callback is allowed and leaves only the log entry.
 */
package app.net;

import com.vallera.oversea.newapi.response.GetProductCallback;

import app.net.core.NetCallback;
import app.net.core.NetResult;

public final class ProductCallbackForwarder implements NetCallback {
    public final RequestLogger logger;
    public final GetProductCallback callback;

    public ProductCallbackForwarder(RequestLogger logger, GetProductCallback callback) {
        this.logger = logger;
        this.callback = callback;
    }

    @Override
    public final void onFailure(NetResult statusCode) {
        RequestLogger.log(logger, statusCode, "Fail");
        if (callback != null) {
            // Unlike the adapters that build JSON envelopes, nothing here inspects the result
            // code, so a success with a non-zero code still arrives as onSuccess.
            callback.onFailure(statusCode);
        }
    }

    @Override
    public final void onSuccess(NetResult statusCode) {
        RequestLogger.log(logger, statusCode, "Succ");
        if (callback != null) {
            callback.onSuccess(statusCode);
        }
    }

    @Override
    public final void onStop(NetResult statusCode) {
        RequestLogger.log(logger, statusCode, "Stop");
        if (callback != null) {
            callback.onStop(statusCode);
        }
    }
}
