/*
 * Logs each outcome with a "Fail", "Succ" or "Stop" tag and then passes the same NetResult to the
 * same-named method of the wrapped NetCallback, skipping that call when none was given. It behaves
 * the same as LoggingCallback.
 */
package app.net;

import app.net.core.NetCallback;
import app.net.core.NetResult;

public final class PassThroughCallback implements NetCallback {
    public final RequestLogger logger;
    public final NetCallback delegate;

    public PassThroughCallback(RequestLogger logger, NetCallback cb) {
        this.logger = logger;
        delegate = cb;
    }

    @Override
    public final void onFailure(NetResult msg) {
        // The entry is written before delegating, so it exists even if the delegate throws.
        RequestLogger.log(logger, msg, "Fail");
        if (delegate != null) {
            delegate.onFailure(msg);
        }
    }

    @Override
    public final void onSuccess(NetResult msg) {
        RequestLogger.log(logger, msg, "Succ");
        if (delegate != null) {
            delegate.onSuccess(msg);
        }
    }

    @Override
    public final void onStop(NetResult msg) {
        RequestLogger.log(logger, msg, "Stop");
        if (delegate != null) {
            delegate.onStop(msg);
        }
    }
}
