// Stand-in for the Xiaomi billing client (com.xiaomi.billingclient.api), which is not served.
package com.xiaomi.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
