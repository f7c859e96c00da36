/*
 * Keeps the purchase database set at init, turns purchases into rows, and updates their state;
 * while database is null, every update is skipped silently.
 */
package com.renrinex.android.asdk.core.database

import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.database.model.PurchaseEntity

/**
 * Holds the purchase database opened at init and maps purchases to their rows.
 */
object PurchaseStore {
    @Volatile
    var database: SDKDatabase? = null

    /**
     * Builds a row with the given status and the current time as update time; createTime is taken
     * from the purchase.
     */
    fun toEntity(purchase: Purchase, status: Int): PurchaseEntity {
        val now = System.currentTimeMillis()
        return PurchaseEntity(
            purchase.orderId, purchase.productId, purchase.userId, purchase.price, purchase.token, purchase.channelId,
            purchase.channelOrderId, purchase.channelExtraData, status, purchase.confirmStatus, purchase.createTime, now
        )
    }



    fun markVerified(purchase: Purchase) {
        database?.purchaseDao()?.updateStatus(purchase.orderId, 2, System.currentTimeMillis())
    }

    fun markConfirmed(purchase: Purchase) {
        database?.purchaseDao()?.updateConfirmStatus(purchase.orderId, 1, System.currentTimeMillis())
    }
}
