package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.database.PurchaseStore
import com.renrinex.android.asdk.core.utils.PurchaseSource

suspend fun resubmitPurchases() {
    ASDKManager.logger.info("resubmitNeedVerifyPurchases")
    val database = PurchaseStore.database
    // Throws IllegalArgumentException if the purchase store has no database.
    require(database != null)
    // status 1: purchases still waiting for verification
    val purchases = database.purchaseDao().listPurchasesWithStatus(1)
        .map { it.toPurchase() }
    // Each pending purchase is submitted on its own as a retry, with a single attempt.
    purchases.forEach {
        ASDKManager.verifyPurchase(
            purchase = it,
            source = PurchaseSource.Retry,
            listener = ResubmitVerifyListener(),
            once = true
        )
    }
}
