// Stand-in for the pay hub's pay manager (the hub can't be had): owns the order store and the store's restore broadcast.
package com.vallera.oversea.business;

import android.content.Context;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.vallera.oversea.comm.IabBroadcastReceiver;

public class PayManager implements IabBroadcastReceiver.PayManagerHandle {
    /** Broadcast of the store app when purchases changed outside the game. */
    public static final String ACTION_PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    public final OrderStore orderStore;

    public PayManager(OrderStore orderStore) {
        this.orderStore = orderStore;
    }

    public IabBroadcastReceiver registerRestoreReceiver(Context context) {
        IabBroadcastReceiver receiver = new IabBroadcastReceiver(this);
        ContextCompat.registerReceiver(context, receiver, new IntentFilter(ACTION_PURCHASES_UPDATED), ContextCompat.RECEIVER_EXPORTED);
        return receiver;
    }
}
