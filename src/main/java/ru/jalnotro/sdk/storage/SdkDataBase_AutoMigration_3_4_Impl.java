/*
 * Moves a version-3 database to version 4 by dropping the Refund table and then running the
 * post-migration hook of SdkDataBase.AutoMigration3to4.
 */
package ru.jalnotro.sdk.storage;

import androidx.annotation.NonNull;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
class SdkDataBase_AutoMigration_3_4_Impl extends Migration {
  /**
   * The callback class name: ru.jalnotro.sdk.storage.SdkDataBase.AutoMigration3to4
   */
  private final AutoMigrationSpec callback;

  public SdkDataBase_AutoMigration_3_4_Impl() {
    super(3, 4);
    // The spec is created here rather than taken from the map passed to getAutoMigrations, which
    // that method does not read.
    this.callback = new SdkDataBase.AutoMigration3to4();
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // Without IF EXISTS this statement throws when no Refund table exists, and the hook runs only
    // after the drop succeeds.
    db.execSQL("DROP TABLE `Refund`");
    callback.onPostMigrate(db);
  }
}
