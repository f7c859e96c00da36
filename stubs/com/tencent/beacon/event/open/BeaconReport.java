// Stand-in for Beacon's reporter: packs each event (with the qimei and channel) and uploads it through the configured HTTP adapter.
package com.tencent.beacon.event.open;

import android.content.Context;

import com.tencent.beacon.base.net.call.Callback;
import com.tencent.beacon.base.net.call.JceRequestEntity;
import com.tencent.beacon.base.net.d_2;
import com.tencent.beacon.e.b_2;
import com.tencent.beacon.e.g_2;
import com.tencent.beacon.pack.EventRecordV2;
import com.tencent.beacon.pack.RequestPackageV2;

import java.util.concurrent.atomic.AtomicLong;

public final class BeaconReport {
    private static final BeaconReport INSTANCE = new BeaconReport();
    private final AtomicLong ids = new AtomicLong();
    private volatile BeaconConfig config;
    private volatile String appKey = "";
    private volatile String channel = "";
    private volatile String appVersion = "";
    private volatile String qimei16 = "";
    private volatile String qimei36 = "";

    public static BeaconReport getInstance() {
        return INSTANCE;
    }

    public void setChannelID(String c) { channel = c; }
    public void setAppVersion(String v) { appVersion = v; }
    /**
     * The argument is dropped in this stub, so logging never turns on, unlike Beacon.
     */
    public void setLogAble(boolean b) { }

    public void setQimei(String q16, String q36) {
        qimei16 = q16;
        qimei36 = q36;
    }

    public void start(Context context, String appKey, BeaconConfig config) {
        this.appKey = appKey;
        this.config = config;
    }

    public EventResult report(BeaconEvent event) {
        BeaconConfig c = config;
        if (c == null || c.httpAdapter == null) {
            return new EventResult(101, 0, "not started");
        }
        long id = ids.incrementAndGet();
        RequestPackageV2 pack = new RequestPackageV2();
        pack.appKey = appKey;
        EventRecordV2 record = new EventRecordV2(event.code, "");
        record.params.putAll(event.params);
        record.params.put("qimei36", qimei36);
        record.params.put("channel", channel);
        record.params.put("app_version", appVersion);
        pack.events.add(record);
        com.tencent.beacon.pack.b_2 out = new com.tencent.beacon.pack.b_2();
        pack.writeTo(out);
        byte[] content = b_2.a().j()
                ? com.tencent.beacon.base.util.b_2.b(out.b(), 2, 3, g_2.b().a())
                : com.tencent.beacon.base.util.b_2.b(out.b(), 2);
        final EventResult[] result = {new EventResult(0, id, "")};
        // Each event is uploaded at once in a pack of its own, whatever its type, whereas Beacon
        // queues normal events and sends them in batches.
        c.httpAdapter.request(new JceRequestEntity(content), new Callback() {
            @Override
            public void onResponse(byte[] body) {
            }

            @Override
            public void onFailure(d_2 failure) {
                result[0] = new EventResult(102, id, String.valueOf(failure));
            }
        });
        return result[0];
    }
}
