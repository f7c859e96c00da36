// Stand-in for the LINE SDK (com.linecorp.linesdk), which is not served: only the members the login code calls.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public final class LineLoginResult {
    private final LineApiResponseCode responseCode;
    private final LineProfile lineProfile;
    private final LineCredential lineCredential;
    private final LineApiError errorData;

    LineLoginResult(LineApiResponseCode responseCode, LineProfile lineProfile, LineCredential lineCredential, LineApiError errorData) {
        this.responseCode = responseCode;
        this.lineProfile = lineProfile;
        this.lineCredential = lineCredential;
        this.errorData = errorData;
    }

    public boolean isSuccess() {
        return responseCode == LineApiResponseCode.SUCCESS;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public LineProfile getLineProfile() {
        return lineProfile;
    }

    public LineCredential getLineCredential() {
        return lineCredential;
    }

    public LineApiError getErrorData() {
        return errorData;
    }
}
