package com.renrinex.android.asdk.core.database

import androidx.room.RoomDatabase
import com.renrinex.android.asdk.core.database.dao.PurchaseDao

/**
 * The purchase database (`purchase.db`, schema version 4); Room builds SDKDatabase_Impl.
 */
abstract class SDKDatabase : RoomDatabase() {
    abstract fun purchaseDao(): PurchaseDao
}
