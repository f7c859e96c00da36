// Stand-in for HMS IAP (com.huawei.hms.iap) and its store service, which are not served.
package com.huawei.hms.iap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.huawei.hms.iap.entity.OrderStatusCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The store keeps, per app id (meta-data com.huawei.hms.client.appid of the context it is given),
 * the purchases owned and not consumed. Its cashier screen closes unpaid unless a test called
 * setPaid for the product or setNextPaid.
 */
public final class Iap {
    private static final Map<String, Map<String, String>> owned = new HashMap<>();
    private static final Set<String> paidProducts = new HashSet<>();
    private static boolean nextPaid;
    private static int orderSeq;

    private Iap() {
    }

    public static IapClient getIapClient(Context context) {
        return new IapClient(context, readAppId(context));
    }

    /** Test side: the next purchase of this product is paid. */
    public static synchronized void setPaid(String productId) {
        paidProducts.add(productId);
    }

    /** Test side: the next purchase, of any product, is paid. */
    public static synchronized void setNextPaid() {
        nextPaid = true;
    }

    private static String readAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String value = info.metaData == null ? null : info.metaData.getString("com.huawei.hms.client.appid");
            return value == null ? "" : value.replaceFirst("^appid=", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Token to purchase data of the app's owned purchases. */
    static synchronized Map<String, String> owned(String appId) {
        Map<String, String> purchases = owned.get(appId);
        if (purchases == null) {
            purchases = new LinkedHashMap<>();
            owned.put(appId, purchases);
        }
        return purchases;
    }

    static String sign(String appId, String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((appId + "|" + data).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The cashier screen closes: the result it hands back, with the purchase when it was paid. */
    static Intent closeCashier(Intent request) {
        String appId = request.getStringExtra(HmsCashierActivity.EXTRA_APP_ID);
        String productId = request.getStringExtra(HmsCashierActivity.EXTRA_PRODUCT_ID);
        Intent result = new Intent();
        synchronized (Iap.class) {
            boolean paid = paidProducts.remove(productId) || nextPaid;
            nextPaid = false;
            if (!paid) {
                return result.putExtra("returnCode", OrderStatusCode.ORDER_STATE_CANCEL)
                        .putExtra("errMsg", "cashier closed, not paid");
            }
            String token = UUID.randomUUID().toString();
            String data;
            try {
                data = new JSONObject()
                        .put("orderId", "HW" + System.currentTimeMillis() + "-" + (++orderSeq))
                        .put("productId", productId)
                        .put("purchaseToken", token)
                        .put("developerPayload", request.getStringExtra(HmsCashierActivity.EXTRA_PAYLOAD))
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            owned(appId).put(token, data);
            return result.putExtra("returnCode", OrderStatusCode.ORDER_STATE_SUCCESS)
                    .putExtra("inAppPurchaseData", data)
                    .putExtra("inAppDataSignature", sign(appId, data));
        }
    }
}
