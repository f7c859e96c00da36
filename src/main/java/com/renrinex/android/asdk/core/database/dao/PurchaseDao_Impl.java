/*
 * Runs the PurchaseDao operations as raw SQL on the writable database of the given Room database,
 * and maps each result row to a PurchaseEntity by column name. Every call goes through db(), which
 * refuses the main thread, so callers must run these on a background thread. Inserts also ask
 * Room's invalidation tracker to refresh.
 */
package com.renrinex.android.asdk.core.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.renrinex.android.asdk.core.database.model.PurchaseEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-style DAO on table `purchase`; every statement binds its values as parameters.
 */
public final class PurchaseDao_Impl implements PurchaseDao {
    private final RoomDatabase __db;

    public PurchaseDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Room's assertNotMainThread throws on the main thread unless the database allows main-thread
     * queries, so this check guards every operation.
     */
    private SupportSQLiteDatabase db() {
        __db.assertNotMainThread();
        return __db.getOpenHelper().getWritableDatabase();
    }

    @Override
    public void insertPurchase(PurchaseEntity e) {
        // OR REPLACE means a row that clashes with an existing one on a unique key replaces it
        // instead of failing; values bind in column order.
        db().execSQL("INSERT OR REPLACE INTO `purchase` (`order_id`,`prod_id`,`user_id`,`price`,`token`,`channel_id`,`channel_order_id`,`channel_extra_data`,`status`,`confirm_status`,`create_time`,`update_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{e.getOrderId(), e.getProductId(), e.getUserId(), e.getPrice(), e.getToken(), e.getChannelId(), e.getChannelOrderId(),
                        e.getChannelExtraData(), e.getStatus(), e.getConfirmStatus(), e.getCreateTime(), e.getUpdateTime()});
        __db.getInvalidationTracker().refreshVersionsAsync();
    }

    @Override
    public List<PurchaseEntity> listPurchasesNeedConfirm() {
        return query("SELECT * FROM `purchase` WHERE `confirm_status` = ?", new Object[]{0});
    }

    @Override
    public List<PurchaseEntity> listPurchasesNeedVerify() {
        // Same query as listPurchasesWithStatus(1).
        return query("SELECT * FROM `purchase` WHERE `status` = ?", new Object[]{1});
    }

    @Override
    public List<PurchaseEntity> listPurchasesWithStatus(int status) {
        return query("SELECT * FROM `purchase` WHERE `status` = ?", new Object[]{status});
    }

    @Override
    public List<PurchaseEntity> listPurchasesByIds(List<String> orderIds) {
        // Builds one placeholder per id, so three ids give "?,?,?" and an empty list leaves the
        // parentheses empty; each id is bound separately and never enters the SQL text.
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < orderIds.size(); i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        return query("SELECT * FROM `purchase` WHERE `order_id` IN (" + marks + ")", orderIds.toArray());
    }

    @Override
    public void updateStatus(String orderId, int status, long updateTime) {
        // Only status and update_time change; an unknown order id updates nothing.
        db().execSQL("UPDATE `purchase` SET `status` = ?, `update_time` = ? WHERE `order_id` = ?", new Object[]{status, updateTime, orderId});
    }

    @Override
    public void updateConfirmStatus(String orderId, int confirmStatus, long updateTime) {
        db().execSQL("UPDATE `purchase` SET `confirm_status` = ?, `update_time` = ? WHERE `order_id` = ?", new Object[]{confirmStatus, updateTime, orderId});
    }

    private List<PurchaseEntity> query(String sql, Object[] args) {
        List<PurchaseEntity> result = new ArrayList<>();
        // Try-with-resources closes the cursor, also when getColumnIndexOrThrow throws for a
        // missing column.
        try (Cursor c = db().query(new SimpleSQLiteQuery(sql, args))) {
            while (c.moveToNext()) {
                // Columns are read by name, so their order in the table does not matter; only
                // channel_extra_data is checked for NULL and mapped to null.
                result.add(new PurchaseEntity(
                        c.getString(c.getColumnIndexOrThrow("order_id")),
                        c.getString(c.getColumnIndexOrThrow("prod_id")),
                        c.getString(c.getColumnIndexOrThrow("user_id")),
                        c.getString(c.getColumnIndexOrThrow("price")),
                        c.getString(c.getColumnIndexOrThrow("token")),
                        c.getLong(c.getColumnIndexOrThrow("channel_id")),
                        c.getString(c.getColumnIndexOrThrow("channel_order_id")),
                        c.isNull(c.getColumnIndexOrThrow("channel_extra_data")) ? null : c.getString(c.getColumnIndexOrThrow("channel_extra_data")),
                        c.getInt(c.getColumnIndexOrThrow("status")),
                        c.getInt(c.getColumnIndexOrThrow("confirm_status")),
                        c.getLong(c.getColumnIndexOrThrow("create_time")),
                        c.getLong(c.getColumnIndexOrThrow("update_time"))));
            }
        }
        // An empty list, not null, when nothing matches.
        return result;
    }
}
