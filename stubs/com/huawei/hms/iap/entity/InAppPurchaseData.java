// Stand-in for HMS IAP (com.huawei.hms.iap), which is not served.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public final class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String data) throws JSONException {
        this.json = new JSONObject(data);
    }

    public String getOrderID() {
        return json.optString("orderId");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }
}
