/*
 * Restarts pending purchase restores when a payment broadcast arrives while no orders are open.
 * onReceive reads the OrderStore of the PayManager given at construction. It turns each stored
 * restore id into a RestoreItem with its own restore channel, queues the items and calls
 * processRestore.
 */
package com.vallera.oversea.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.vallera.comm.CTILog;
import com.vallera.oversea.business.PayManager;
import com.vallera.oversea.business.OrderStore;
import com.vallera.oversea.business.pay.CTIOrder;
import com.vallera.oversea.data.RestoreItem;

import java.util.ArrayList;
import java.util.LinkedList;

public class IabBroadcastReceiver extends BroadcastReceiver {
    public final PayManagerHandle payManager;

    public IabBroadcastReceiver(PayManager payManager) {
        this.payManager = payManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        PayManagerHandle handle = this.payManager;
        if (handle != null) {
            // The field is only set from the PayManager constructor argument, so this cast matches
            // what was stored.
            PayManager manager = (PayManager) handle;
            CTILog.f("APPayManager", "Receiver received broadcast.");
            OrderStore orderStore = manager.orderStore;
            SparseArray<CTIOrder> orders = orderStore.orders;
            // Restores start only when there are no open orders. If any order is pending, or no
            // restore ids exist, the broadcast is ignored.
            if (orders == null || orders.size() == 0) {
                ArrayList<String> restoreIds = orderStore.restoreIds;
                if (restoreIds == null || restoreIds.isEmpty()) {
                    return;
                }

                // The queue is created on first use and never cleared here, so items from an
                // earlier broadcast stay ahead of the new ones, and ids that are still stored get
                // queued again.
                if (orderStore.restoreQueue == null) {
                    orderStore.restoreQueue = new LinkedList<>();
                }
                // 为每个待恢复的商品 ID 创建恢复任务并入队
                for (String str : orderStore.restoreIds) {
                    RestoreItem restoreItem = new RestoreItem(str, orderStore.getChannel().createRestoreChannel(str));
                    orderStore.restoreQueue.offer(restoreItem);
                }
                orderStore.processRestore();
            }
        }
    }

    public interface PayManagerHandle {
    }
}
