/*
 * The purchase table's operations: insert a row, list rows by confirm state, by status or by order
 * ids, and update a row's status or confirm status by order id with a new update time.
 */
package com.renrinex.android.asdk.core.database.dao

import com.renrinex.android.asdk.core.database.model.PurchaseEntity

interface PurchaseDao {
    fun insertPurchase(entity: PurchaseEntity)
    fun listPurchasesNeedConfirm(): List<PurchaseEntity>
    fun listPurchasesNeedVerify(): List<PurchaseEntity>
    fun listPurchasesWithStatus(status: Int): List<PurchaseEntity>
    fun listPurchasesByIds(orderIds: List<String>): List<PurchaseEntity>
    fun updateStatus(orderId: String, status: Int, updateTime: Long)
    fun updateConfirmStatus(orderId: String, confirmStatus: Int, updateTime: Long)
}
