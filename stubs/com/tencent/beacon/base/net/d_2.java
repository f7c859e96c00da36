// Stand-in for Beacon's network failure description.
package com.tencent.beacon.base.net;

public class d_2 {
    public final String tag;
    public final String errorCode;
    public final int httpCode;
    public final String msg;
    public final Throwable throwable;

    public d_2(String tag, String errorCode, int httpCode, String msg, Throwable throwable) {
        this.tag = tag;
        this.errorCode = errorCode;
        this.httpCode = httpCode;
        this.msg = msg;
        this.throwable = throwable;
    }

    @Override
    public String toString() {
        return tag + " " + errorCode + " " + httpCode + " " + msg;
    }
}
