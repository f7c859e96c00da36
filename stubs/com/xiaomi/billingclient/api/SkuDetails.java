// Stand-in for the Xiaomi billing client (com.xiaomi.billingclient.api), which is not served.
package com.xiaomi.billingclient.api;

import com.iap.common.apiHelper.ISkuDetails;

public class SkuDetails implements ISkuDetails {
    private String sku;
    String title;
    String price;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
