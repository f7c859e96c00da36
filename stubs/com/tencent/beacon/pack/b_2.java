// Stand-in for Beacon's JCE output stream: a plain length-prefixed binary writer.
package com.tencent.beacon.pack;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class b_2 {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    final DataOutputStream out = new DataOutputStream(bytes);

    void str(String s) throws IOException {
        out.writeUTF(s == null ? "" : s);
    }

    public byte[] b() {
        return bytes.toByteArray();
    }
}
