// Stand-in for Beacon's JCE input stream: reads what b_2 wrote.
package com.tencent.beacon.pack;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class a_2 {
    final DataInputStream in;

    public a_2(byte[] data) {
        in = new DataInputStream(new ByteArrayInputStream(data == null ? new byte[0] : data));
    }

    String str() throws IOException {
        return in.readUTF();
    }
}
