// Stand-in for HMS IAP (com.huawei.hms.iap), which is not served.
package com.huawei.hms.iap.entity;

public final class OwnedPurchasesReq {
    private int priceType;

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
