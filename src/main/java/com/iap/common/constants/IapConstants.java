/*
 * Chooses the payment base URL once, at class load, and derives the message and coupon-popup URLs
 * from it.
 */
package com.iap.common.constants;

import android.os.Build;
import android.text.TextUtils;

import com.iap.common.util.DeviceUtils;

import java.util.List;

abstract public class IapConstants {
    public static final String BASE_URL;
    public static final String LOAD_CONFIG_PATH = "sdk/v1/loadConfig";
    public static final String MESSAGE_URL;
    public static final String MIPICKS_PACKAGE = "com.xiaomi.mipicks";
    public static final String COUPON_POP_URL;
    static {
        // The primary host is used when the ROM name is null or equals the checked literal in any
        // case, or when the lowercased Build.BRAND is in DeviceUtils.brandList. Otherwise the
        // secondary host is used. E.g. brand "ABC" matches only an entry "abc".
        boolean z = true;
        String romName = DeviceUtils.getRomName();
        if (romName == null || "xiaomi".equalsIgnoreCase(romName)) {
            z = true;
        }
        else {
            List brandList = DeviceUtils.brandList;
            if (DeviceUtils.cachedBrand == null) {
                DeviceUtils.cachedBrand = Build.BRAND;
            }

            String cachedBrand = DeviceUtils.cachedBrand;

            if ((brandList == null || brandList.isEmpty() || TextUtils.isEmpty(cachedBrand)) ? false : brandList.contains(cachedBrand.toLowerCase())) {
            }
            else {
                z = false;
            }
        }
        BASE_URL = z ? "https://pay-primary.example" : "https://pay-secondary.example";
        MESSAGE_URL = BASE_URL + "/message";
        COUPON_POP_URL = BASE_URL + "/iappop/couponpop";
    }
}
