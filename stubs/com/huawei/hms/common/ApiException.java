// Stand-in for the HMS Account Kit (hwid), which is not served: only the members the login code calls.
package com.huawei.hms.common;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
