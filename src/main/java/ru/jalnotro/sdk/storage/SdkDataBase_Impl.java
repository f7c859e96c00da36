/*
 * Supplies the concrete SdkDataBase: it opens a version-4 schema of two tables,
 * AcknowledgedPurchase and AcknowledgedPurchaseResult, and hands out one shared
 * AcknowledgedPurchaseDao_Impl. Room calls createOpenHelper, whose delegate creates the tables on
 * a fresh database, checks the live schema against the expected column definitions, and forwards
 * lifecycle events to registered callbacks. Upgrades from versions 2 and 3 go through the two
 * auto-migrations returned by getAutoMigrations. The invalidation tracker watches both tables, so
 * observers learn of writes made through the DAO.
 */
package ru.jalnotro.sdk.storage;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SdkDataBase_Impl extends SdkDataBase {
  // Created lazily by acknowledgedPurchaseDao. It is volatile so that a thread skipping the lock
  // still sees a fully built instance.
  private volatile AcknowledgedPurchaseDao _acknowledgedPurchaseDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 4 is the schema version handed to RoomOpenHelper. The first string passed after the
    // delegate must equal the value createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `AcknowledgedPurchase` (`token` TEXT NOT NULL, PRIMARY KEY(`token`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `AcknowledgedPurchaseResult` (`token` TEXT NOT NULL, `productId` TEXT NOT NULL, `productType` TEXT NOT NULL, `count` INTEGER NOT NULL, PRIMARY KEY(`token`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cca330a98985ae8b4242256b7dbfe880')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `AcknowledgedPurchase`");
        db.execSQL("DROP TABLE IF EXISTS `AcknowledgedPurchaseResult`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsAcknowledgedPurchase = new HashMap<String, TableInfo.Column>(1);
        _columnsAcknowledgedPurchase.put("token", new TableInfo.Column("token", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAcknowledgedPurchase = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAcknowledgedPurchase = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAcknowledgedPurchase = new TableInfo("AcknowledgedPurchase", _columnsAcknowledgedPurchase, _foreignKeysAcknowledgedPurchase, _indicesAcknowledgedPurchase);
        final TableInfo _existingAcknowledgedPurchase = TableInfo.read(db, "AcknowledgedPurchase");
        if (!_infoAcknowledgedPurchase.equals(_existingAcknowledgedPurchase)) {
          return new RoomOpenHelper.ValidationResult(false, "AcknowledgedPurchase(ru.jalnotro.sdk.storage.AcknowledgedPurchase).\n"
                  + " Expected:\n" + _infoAcknowledgedPurchase + "\n"
                  + " Found:\n" + _existingAcknowledgedPurchase);
        }
        final HashMap<String, TableInfo.Column> _columnsAcknowledgedPurchaseResult = new HashMap<String, TableInfo.Column>(4);
        _columnsAcknowledgedPurchaseResult.put("token", new TableInfo.Column("token", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAcknowledgedPurchaseResult.put("productId", new TableInfo.Column("productId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAcknowledgedPurchaseResult.put("productType", new TableInfo.Column("productType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAcknowledgedPurchaseResult.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAcknowledgedPurchaseResult = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAcknowledgedPurchaseResult = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAcknowledgedPurchaseResult = new TableInfo("AcknowledgedPurchaseResult", _columnsAcknowledgedPurchaseResult, _foreignKeysAcknowledgedPurchaseResult, _indicesAcknowledgedPurchaseResult);
        final TableInfo _existingAcknowledgedPurchaseResult = TableInfo.read(db, "AcknowledgedPurchaseResult");
        if (!_infoAcknowledgedPurchaseResult.equals(_existingAcknowledgedPurchaseResult)) {
          return new RoomOpenHelper.ValidationResult(false, "AcknowledgedPurchaseResult(ru.jalnotro.sdk.storage.AcknowledgedPurchaseResult).\n"
                  + " Expected:\n" + _infoAcknowledgedPurchaseResult + "\n"
                  + " Found:\n" + _existingAcknowledgedPurchaseResult);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "cca330a98985ae8b4242256b7dbfe880", "faceaa1928d92a289a2090a7871e5660");
    // The configured factory builds the helper from the database name in the configuration and the
    // Room callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AcknowledgedPurchase","AcknowledgedPurchaseResult");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AcknowledgedPurchase`");
      _db.execSQL("DELETE FROM `AcknowledgedPurchaseResult`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AcknowledgedPurchaseDao.class, AcknowledgedPurchaseDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList(new SdkDataBase_AutoMigration_2_3_Impl(),
        new SdkDataBase_AutoMigration_3_4_Impl());
  }

  @Override
  public AcknowledgedPurchaseDao acknowledgedPurchaseDao() {
    if (_acknowledgedPurchaseDao != null) {
      return _acknowledgedPurchaseDao;
    } else {
      synchronized(this) {
        if(_acknowledgedPurchaseDao == null) {
          _acknowledgedPurchaseDao = new AcknowledgedPurchaseDao_Impl(this);
        }
        return _acknowledgedPurchaseDao;
      }
    }
  }
}
