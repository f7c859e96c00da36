/*
 * Wraps another NetCallback: each of the three outcomes is first logged through RequestLogger.log
 * with its tag ("Fail", "Succ" or "Stop") and then handed unchanged to the delegate. A null
 * delegate is allowed, and then only the log entry is written.
 */
package app.net;

import app.net.core.NetCallback;
import app.net.core.NetResult;

public final class LoggingCallback implements NetCallback {

    public final RequestLogger logger;
    public final NetCallback delegate;

    public LoggingCallback(RequestLogger logger, NetCallback cb) {
        this.logger = logger;
        delegate = cb;
    }

    @Override
    public final void onFailure(NetResult statusCode) {
        // Logging runs before forwarding, so the entry is recorded even if the delegate throws.
        RequestLogger.log(logger, statusCode, "Fail");
        if (delegate != null) {
            delegate.onFailure(statusCode);
        }
    }

    @Override
    public final void onSuccess(NetResult statusCode) {
        RequestLogger.log(logger, statusCode, "Succ");
        if (delegate != null) {
            delegate.onSuccess(statusCode);
        }
    }

    @Override
    public final void onStop(NetResult statusCode) {
        RequestLogger.log(logger, statusCode, "Stop");
        if (delegate != null) {
            delegate.onStop(statusCode);
        }
    }
}
