/*
 * Provides two helpers used for native code: the shared result JSON, and the MD5 digest of a file
 * read in 1024-byte chunks.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import com.dallevex.security.hydeviceid.HyDeviceResultHandler;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class Other {

    static String getResultJson() {
        return HyDeviceResultHandler.toJson();
    }

    public static String getFileMd5(String filePath) {
        try {
            byte[] buff = new byte[1024];
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            FileInputStream fis = new FileInputStream(filePath);
            int len;
            while(true) {
                len = fis.read(buff);
                if (len == -1) {
                    break;
                }

                // Only the len bytes read in this pass are hashed, so a short final read does not
                // add old bytes left in the buffer.
                md5.update(buff, 0, len);
            }

            fis.close();
            // BigInteger drops leading zeros, so the hex string is padded to 32 digits.
            return String.format("%032x", new BigInteger(1, md5.digest()));
        } catch (Exception e) {
            return "";
        }
    }
}
