// Stand-in for HMS IAP (com.huawei.hms.iap), which is not served.
package com.huawei.hms.iap.util;

import android.content.Intent;

public final class IapClientHelper {
    /** The return code a HMS screen put in its result; 1 when there is none. */
    public static int parseRespCodeFromIntent(Intent intent) {
        return intent == null ? 1 : intent.getIntExtra("returnCode", 1);
    }
}
