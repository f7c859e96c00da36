// Stand-in for the Xiaomi billing client (com.xiaomi.billingclient.api), which is not served.
package com.xiaomi.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
