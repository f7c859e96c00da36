// Stand-in for the pay hub's order store (the hub can't be had): pending orders and the restore queue.
package com.vallera.oversea.business;

import android.util.SparseArray;

import com.vallera.oversea.business.pay.CTIOrder;
import com.vallera.oversea.business.pay.CTIPayBaseChannel;
import com.vallera.oversea.data.RestoreItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OrderStore {
    public SparseArray<CTIOrder> orders = new SparseArray<>();
    /** Products the store reports as owned but not yet delivered. */
    public ArrayList<String> restoreIds = new ArrayList<>();
    public LinkedList<RestoreItem> restoreQueue;
    /** Items taken off the queue for restoring, oldest first. */
    public final List<RestoreItem> restoring = new ArrayList<>();
    private final CTIPayBaseChannel channel;

    public OrderStore(CTIPayBaseChannel channel) {
        this.channel = channel;
    }

    public CTIPayBaseChannel getChannel() {
        return channel;
    }

    public void processRestore() {
        RestoreItem item;
        while ((item = restoreQueue.poll()) != null) {
            restoring.add(item);
        }
    }
}
