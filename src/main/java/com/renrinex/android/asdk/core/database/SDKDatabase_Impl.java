/*
 * Concrete Room database for the SDK with one table, purchase. createOpenHelper wires a
 * RoomOpenHelper around DatabaseOpenCallback, which reaches protected RoomDatabase state through
 * the static helpers here. A single PurchaseDao is created lazily and then shared. clearAllTables
 * empties purchase and compacts the file, and no auto-migrations or specs are declared.
 */
package com.renrinex.android.asdk.core.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.renrinex.android.asdk.core.database.dao.PurchaseDao;
import com.renrinex.android.asdk.core.database.dao.PurchaseDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SDKDatabase_Impl extends SDKDatabase {
    /**
     * The field is volatile so that the unlocked first read in purchaseDao sees a fully built
     * instance published by another thread.
     */
    public volatile PurchaseDao_Impl purchaseDaoImpl;

    // Give DatabaseOpenCallback access to the protected RoomDatabase members
    public static List<? extends RoomDatabase.Callback> getCallbacks(SDKDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static void setDatabase(SDKDatabase_Impl database, SupportSQLiteDatabase db) {
        database.mDatabase = db;
    }

    public static void initInvalidationTracker(SDKDatabase_Impl database, SupportSQLiteDatabase db) {
        database.internalInitInvalidationTracker(db);
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The first hash must match the one createAllTables writes into room_master_table, or the
        // integrity check on open fails.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new DatabaseOpenCallback(this), "e2d3b124c34dccf4692e93f553213d40", "6079727f0ca6447ea4de725c57c43acd");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList();
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only the purchase table is observed, with no shadow or view tables to map.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "purchase");
    }

    @Override
    public void clearAllTables() {
        // Room throws if this runs on the main thread, because the work below is blocking disk
        // I/O.
        assertNotMainThread();
        final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        try {
            // The delete runs inside a Room transaction, so it either commits whole or not at all.
            beginTransaction();
            _db.execSQL("DELETE FROM `purchase`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // After the transaction ends, a full WAL checkpoint moves changes into the main file
            // so that VACUUM can shrink it. VACUUM cannot run inside a transaction, so it is
            // skipped when the caller still holds an outer one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // PurchaseDao_Impl lists the converters it needs; Room checks these against the converters
        // supplied in the configuration.
        _typeConvertersMap.put(PurchaseDao.class, PurchaseDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public PurchaseDao purchaseDao() {
        // Double-checked creation: the first check avoids locking once the DAO exists, and the
        // second check, under the lock, keeps two threads from each building one.
        if (purchaseDaoImpl != null) {
            return purchaseDaoImpl;
        } else {
            synchronized (this) {
                if (purchaseDaoImpl == null) {
                    purchaseDaoImpl = new PurchaseDao_Impl(this);
                }
                return purchaseDaoImpl;
            }
        }
    }
}
