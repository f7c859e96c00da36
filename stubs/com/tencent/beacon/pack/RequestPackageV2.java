// Stand-in for Beacon's upload package: app key and a list of event records.
package com.tencent.beacon.pack;

import java.io.IOException;
import java.util.ArrayList;

public class RequestPackageV2 {
    public String appKey = "";
    public ArrayList<EventRecordV2> events = new ArrayList<>();

    /**
     * Written here as plain values in order, not in Beacon's tagged JCE encoding.
     */
    public void writeTo(b_2 o) {
        try {
            o.str(appKey);
            o.out.writeInt(events.size());
            for (EventRecordV2 e : events) e.writeTo(o);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void readFrom(a_2 i) {
        try {
            appKey = i.str();
            int n = i.in.readInt();
            events.clear();
            for (int k = 0; k < n; k++) {
                EventRecordV2 e = new EventRecordV2();
                e.readFrom(i);
                events.add(e);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
