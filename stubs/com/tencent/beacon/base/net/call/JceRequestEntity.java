// Stand-in for Beacon's packed upload request: headers and the encoded pack.
package com.tencent.beacon.base.net.call;

import java.util.HashMap;
import java.util.Map;

public class JceRequestEntity {
    public final Map<String, String> header = new HashMap<>();
    public final byte[] content;

    public JceRequestEntity(byte[] content) {
        this.content = content;
    }

}
