package com.renrinex.android.asdk.base;

/**
 * A channel's pay result: exactly one of the two is called per payment.
 */
public interface PayCallback {
    void onPurchaseSuccess(Purchase purchase);
    void onPurchaseError(Throwable error);
}
