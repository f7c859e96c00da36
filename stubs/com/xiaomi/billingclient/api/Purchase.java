// Stand-in for the Xiaomi billing client (com.xiaomi.billingclient.api), which is not served.
package com.xiaomi.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final String orderId;
    private final String purchaseToken;
    private final String signature;
    private final String sku;
    private final String obfuscatedProfileId;

    Purchase(String orderId, String purchaseToken, String signature, String sku, String obfuscatedProfileId) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.signature = signature;
        this.sku = sku;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public List<String> getSkus() {
        return Collections.singletonList(sku);
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
