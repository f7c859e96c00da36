/*
 * Carries a formatted message, the arguments left for placeholders and an optional throwable; the
 * one-argument constructor leaves both args and throwable null.
 */
package com.renrinex.android.asdk.core.log;

public final class LogTuple {
    public final String message;
    public final Throwable throwable;
    public Object[] args;
    public LogTuple(String message) {
        this.message = message;
        this.throwable = null;
    }

    public LogTuple(String message, Object[] args, Throwable throwable) {
        this.message = message;
        this.throwable = throwable;
        this.args = args;
    }
}
