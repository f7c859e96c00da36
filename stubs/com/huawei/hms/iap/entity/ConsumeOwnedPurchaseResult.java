// Stand-in for HMS IAP (com.huawei.hms.iap), which is not served.
package com.huawei.hms.iap.entity;

public final class ConsumeOwnedPurchaseResult {
}
