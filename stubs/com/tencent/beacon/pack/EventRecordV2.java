// Stand-in for Beacon's packed event record: code, source ip and params.
package com.tencent.beacon.pack;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class EventRecordV2 {
    public String eventCode = "";
    public String srcIp = "";
    public Map<String, String> params = new LinkedHashMap<>();

    public EventRecordV2() {
    }

    public EventRecordV2(String eventCode, String srcIp) {
        this.eventCode = eventCode;
        this.srcIp = srcIp;
    }

    /**
     * Fields are written here as plain DataOutputStream values in order, not in the tagged JCE
     * encoding Beacon's records use.
     */
    void writeTo(b_2 o) throws IOException {
        o.str(eventCode);
        o.str(srcIp);
        o.out.writeInt(params.size());
        for (Map.Entry<String, String> e : params.entrySet()) {
            o.str(e.getKey());
            o.str(e.getValue());
        }
    }

    void readFrom(a_2 i) throws IOException {
        eventCode = i.str();
        srcIp = i.str();
        int n = i.in.readInt();
        for (int k = 0; k < n; k++) {
            params.put(i.str(), i.str());
        }
    }
}
