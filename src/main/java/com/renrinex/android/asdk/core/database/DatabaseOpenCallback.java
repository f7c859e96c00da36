/*
 * Room open-helper delegate for the SDK database at schema version 4. It creates the single
 * purchase table plus Room's master table and drops the purchase table on destructive migration.
 * It also checks the on-disk purchase table against the expected columns. Create, open and
 * destructive-migration events are forwarded to the callbacks registered on the owning
 * SDKDatabase_Impl. Those callbacks and the connection handle are protected RoomDatabase members,
 * so every access goes through SDKDatabase_Impl's static helpers.
 */
package com.renrinex.android.asdk.core.database;

import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;

public final class DatabaseOpenCallback extends RoomOpenHelper.Delegate {
    /**
     * Owning database: it supplies the callback list and receives the connection handle in onOpen.
     */
    public final SDKDatabase_Impl database;

    public DatabaseOpenCallback(SDKDatabase_Impl db) {
        // Schema version given to RoomOpenHelper; a schema change needs this raised together with
        // the identity hash and the columns checked in onValidateSchema.
        super(4);
        this.database = db;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase _db) {
        // The column set must stay in step with onValidateSchema: order_id is the primary key and
        // channel_extra_data is the only nullable column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `purchase` (`order_id` TEXT NOT NULL, `prod_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `price` TEXT NOT NULL, `token` TEXT NOT NULL, `channel_id` INTEGER NOT NULL, `channel_order_id` TEXT NOT NULL, `channel_extra_data` TEXT, `status` INTEGER NOT NULL, `confirm_status` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`order_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 records the identity hash that RoomOpenHelper compares on open; it must equal the
        // first hash passed to RoomOpenHelper in SDKDatabase_Impl.createOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e2d3b124c34dccf4692e93f553213d40')");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase _db) {
        // All stored purchases are lost here, and then each registered callback receives
        // onDestructiveMigration with the same handle.
        _db.execSQL("DROP TABLE IF EXISTS `purchase`");
        // A null list means no callbacks are registered; the size is read once, so the list is
        // assumed not to change during the loop.
        if (SDKDatabase_Impl.getCallbacks(database) != null) {
            for (int _i = 0, _size = SDKDatabase_Impl.getCallbacks(database).size(); _i < _size; _i++) {
                SDKDatabase_Impl.getCallbacks(database).get(_i).onDestructiveMigration(_db);
            }
        }
    }

    @Override
    public void onCreate(SupportSQLiteDatabase _db) {
        if (SDKDatabase_Impl.getCallbacks(database) != null) {
            for (int _i = 0, _size = SDKDatabase_Impl.getCallbacks(database).size(); _i < _size; _i++) {
                SDKDatabase_Impl.getCallbacks(database).get(_i).onCreate(_db);
            }
        }
    }

    @Override
    public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is attached and the invalidation tracker is set up before any callback runs,
        // so callbacks that query through the database find it open.
        SDKDatabase_Impl.setDatabase(database, _db);
        SDKDatabase_Impl.initInvalidationTracker(database, _db);
        if (SDKDatabase_Impl.getCallbacks(database) != null) {
            for (int _i = 0, _size = SDKDatabase_Impl.getCallbacks(database).size(); _i < _size; _i++) {
                SDKDatabase_Impl.getCallbacks(database).get(_i).onOpen(_db);
            }
        }
    }

    @Override
    public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Lets Room drop any FTS sync triggers before migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
    }

    @Override
    public void onPostMigrate(SupportSQLiteDatabase _db) {
    }

    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of purchase: the third Column argument is not-null and the fourth is the
        // primary-key position, 1 for order_id and 0 for every other column.
        final HashMap<String, TableInfo.Column> _columnsPurchase = new HashMap<String, TableInfo.Column>(12);
        _columnsPurchase.put("order_id", new TableInfo.Column("order_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("prod_id", new TableInfo.Column("prod_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("price", new TableInfo.Column("price", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("token", new TableInfo.Column("token", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("channel_id", new TableInfo.Column("channel_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("channel_order_id", new TableInfo.Column("channel_order_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("channel_extra_data", new TableInfo.Column("channel_extra_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("confirm_status", new TableInfo.Column("confirm_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPurchase = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPurchase = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPurchase = new TableInfo("purchase", _columnsPurchase, _foreignKeysPurchase, _indicesPurchase);
        // TableInfo.read inspects the real table, and equals compares columns, foreign keys and
        // indices, so an added, renamed or retyped column yields an invalid result whose message
        // shows both shapes.
        final TableInfo _existingPurchase = TableInfo.read(_db, "purchase");
        if (!_infoPurchase.equals(_existingPurchase)) {
            return new RoomOpenHelper.ValidationResult(false, "purchase(com.renrinex.android.asdk.core.database.model.PurchaseEntity).\n"
                    + " Expected:\n" + _infoPurchase + "\n"
                    + " Found:\n" + _existingPurchase);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}
