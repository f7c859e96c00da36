/*
 * Behaves the same as LoggingCallback: every outcome is logged with a "Fail", "Succ" or "Stop" tag
 * and then passed to the same-named method of the delegate, if one was given. The NetResult object
 * reaches the delegate as it arrived.
 */
package app.net;

import app.net.core.NetCallback;
import app.net.core.NetResult;

public final class LoggingCallbackWrapper implements NetCallback {

    public final RequestLogger logger;
    public final NetCallback delegate;

    public LoggingCallbackWrapper(RequestLogger logger, NetCallback cb) {
        this.logger = logger;
        delegate = cb;
    }

    @Override
    public final void onFailure(NetResult statusCode) {
        // The log call takes the logger as an argument, so a null logger is passed through to
        // RequestLogger.log as is.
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
