// Stand-in for Beacon's pack codec: type 2 = gzip, cipher 3 = AES with a key derived from the given text.
package com.tencent.beacon.base.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class b_2 {
    private b_2() {
    }

    /** Decode: decrypt (cipher 3) then gunzip (type 2). */
    public static byte[] a(byte[] data, int zipType, int cipherType, String key) {
        return a(crypt(Cipher.DECRYPT_MODE, data, key), zipType);
    }

    public static byte[] a(byte[] data, int zipType) {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Encode: gzip (type 2) then encrypt (cipher 3). */
    public static byte[] b(byte[] data, int zipType, int cipherType, String key) {
        return crypt(Cipher.ENCRYPT_MODE, b(data, zipType), key);
    }

    public static byte[] b(byte[] data, int zipType) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static byte[] crypt(int mode, byte[] data, String key) {
        try {
            byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(mode, new SecretKeySpec(k, 0, 16, "AES"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
