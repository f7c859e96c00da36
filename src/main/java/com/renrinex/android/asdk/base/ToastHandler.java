/*
 * Wraps another Handler: each message is logged through ToastHelper.logger and then passed to the
 * delegate's handleMessage. Any Exception the delegate throws is printed and logged instead of
 * propagating.
 */
package com.renrinex.android.asdk.base;

import android.os.Handler;
import android.os.Message;

public final class ToastHandler extends Handler {
    public final Handler delegate;

    public ToastHandler(Handler delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            ToastHelper.logger.info("SimplexToast handleMessage: {}", msg);
            this.delegate.handleMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.logger.warn("SimplexToast handleMessage Exception", e);
        }
    }
}
