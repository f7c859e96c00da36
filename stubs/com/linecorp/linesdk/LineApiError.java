// Stand-in for the LINE SDK (com.linecorp.linesdk), which is not served: only the members the login code calls.
package com.linecorp.linesdk;

public final class LineApiError {
    public enum ErrorCode { NOT_DEFINED, LOGIN_ACTIVITY_NOT_FOUND }

    private final String message;
    private final ErrorCode errorCode;

    public LineApiError(String message, ErrorCode errorCode) {
        this.message = message;
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "LineApiError{" + errorCode + ": " + message + "}";
    }
}
