// Stand-in for the HMS API status (com.huawei.hms.support.api.client), which is not served.
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;

public final class Status {
    private final int statusCode;
    private final String errorString;
    private final Intent resolution;

    public Status(int statusCode, String errorString, Intent resolution) {
        this.statusCode = statusCode;
        this.errorString = errorString;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorString() {
        return errorString;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(resolution, requestCode);
    }
}
