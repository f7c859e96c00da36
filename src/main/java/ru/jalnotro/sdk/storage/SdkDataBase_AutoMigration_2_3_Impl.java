/*
 * Moves a version-2 database to version 3 by creating the AcknowledgedPurchaseResult table, whose
 * columns and primary key match those the open helper validates.
 */
package ru.jalnotro.sdk.storage;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
class SdkDataBase_AutoMigration_2_3_Impl extends Migration {
  // Declares the version range 2 to 3 that Room uses to select this migration.
  public SdkDataBase_AutoMigration_2_3_Impl() {
    super(2, 3);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS `AcknowledgedPurchaseResult` (`token` TEXT NOT NULL, `productId` TEXT NOT NULL, `productType` TEXT NOT NULL, `count` INTEGER NOT NULL, PRIMARY KEY(`token`))");
  }
}
