// Stand-in for Tencent Bugly's upload callback (com.tencent.feedback, not in the served crashreport): told when a crash record goes to the crash store.
package com.tencent.feedback.upload;

public interface UploadHandleListener {
    void onUploadStart(int type);

    void onUploadEnd(int type, int statusCode, long receiveDataLength, long allCostTime, boolean isSuccess, String urlStr,
                     String errMsg, long allLength2Url);
}
