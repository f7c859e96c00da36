/*
 * Room database at schema version 4 that stores acknowledged purchases and their results through a
 * single DAO.
 */
package ru.jalnotro.sdk.storage

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.DeleteTable
import androidx.room.RoomDatabase
import androidx.room.migration.AutoMigrationSpec

@Database(
    entities = [AcknowledgedPurchase::class, AcknowledgedPurchaseResult::class],
    version = 4,
    autoMigrations = [
        AutoMigration(from = 2, to = 3),
        AutoMigration(from = 3, to = 4, spec = SdkDataBase.AutoMigration3to4::class)
    ]
)
abstract class SdkDataBase : RoomDatabase() {

    abstract fun acknowledgedPurchaseDao(): AcknowledgedPurchaseDao

    /**
     * The 3-to-4 auto-migration deletes the Refund table, and Room needs this spec to accept that
     * removal.
     */
    @DeleteTable(tableName = "Refund")
    class AutoMigration3to4 : AutoMigrationSpec
}
