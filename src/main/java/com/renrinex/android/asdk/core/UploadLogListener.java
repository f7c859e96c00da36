/*
 * Receives callbacks for the start and end of each upload and logs the numeric type of each one
 * through BuglyLogHolder.logger.
 */
package com.renrinex.android.asdk.core;

import com.tencent.feedback.upload.UploadHandleListener;

public final class UploadLogListener implements UploadHandleListener {

    @Override
    public final void onUploadStart(int type) {
        BuglyLogHolder.logger.info("onUploadStart, requestKey = " + type);

    }

    @Override
    public final void onUploadEnd(int type, int statusCode, long receiveDataLength, long allCostTime, boolean isSuccess, String urlStr, String errMsg, long allLength2Url) {
        BuglyLogHolder.logger.info("onUploadEnd, requestKey = " + type);
    }
}
