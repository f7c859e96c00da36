/*
 * Checks the restore receiver that PayManager registers. A purchases-updated broadcast must queue
 * one restore item per stored restore id, on the order store's channel, unless an order is
 * pending. Each test builds a PayManager over an OrderStore for a CTIPay channel, seeds two
 * restore ids and registers on the application context. Idling the main looper delivers the
 * broadcast before the checks.
 */
package com.vallera.oversea.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.vallera.oversea.business.OrderStore;
import com.vallera.oversea.business.PayManager;
import com.vallera.oversea.business.pay.CTIOrder;
import com.vallera.oversea.business.payhub.apkpure.CTIPay;
import com.vallera.oversea.data.RestoreItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IabBroadcastReceiverTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private PayManager payManager;

    @Before
    public void registerReceiver() {
        payManager = new PayManager(new OrderStore(new CTIPay()));
        payManager.orderStore.restoreIds.addAll(Arrays.asList("gem_100", "gem_500"));
        payManager.registerRestoreReceiver(app);
    }

    /**
     * Collects the product ids of the queued restore items, asserting along the way that each item
     * carries a CTIPay channel.
     */
    private List<String> restoredProducts() {
        List<String> ids = new ArrayList<>();
        for (RestoreItem item : payManager.orderStore.restoring) {
            assertTrue(item.channel instanceof CTIPay);
            ids.add(item.productId);
        }
        return ids;
    }

    @Test
    public void restoreBroadcastQueuesEveryRestoreId() {
        app.sendBroadcast(new Intent(PayManager.ACTION_PURCHASES_UPDATED));
        shadowOf(Looper.getMainLooper()).idle();
        // Both ids must be queued, in the order they were added.
        assertEquals(Arrays.asList("gem_100", "gem_500"), restoredProducts());
    }

    @Test
    public void restoreBroadcastIsIgnoredWhileAnOrderIsPending() {
        // An order stored under key 1 counts as pending, so the broadcast must queue nothing.
        payManager.orderStore.orders.put(1, new CTIOrder("bill-1", "gem_100"));
        app.sendBroadcast(new Intent(PayManager.ACTION_PURCHASES_UPDATED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(payManager.orderStore.restoring.isEmpty());
    }
}
