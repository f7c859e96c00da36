// Stand-in for Beacon's upload reply package: result code and server time.
package com.tencent.beacon.pack;

import java.io.IOException;

public class ResponsePackageV2 {
    public int result;
    public long serverTime;


    /**
     * A plain int then long here, not Beacon's tagged JCE fields.
     */
    public void writeTo(b_2 o) {
        try {
            o.out.writeInt(result);
            o.out.writeLong(serverTime);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void readFrom(a_2 i) {
        try {
            result = i.in.readInt();
            serverTime = i.in.readLong();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
