// Payload cipher shared by the asdkcore native library stand-in (ShadowNetCore) and the ASDK server stand-in: gzip, then AES-CBC with the request's IV, Base64; HMAC-SHA256 signatures.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StandInCrypto {
    /** Key of the init_asdk exchange, built into the library; every later call uses the session key. */
    public static final String INIT_KEY = "asdkcore-stand-in-init";
    public static final String SESSION_KEY = "asdkcore-stand-in-session";

    private StandInCrypto() {
    }

    private static SecretKeySpec aesKey(String keyText) throws Exception {
        byte[] k = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(k, 0, 16, "AES");
    }

    public static String encrypt(String keyText, byte[] plain, byte[] iv) {
        try {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(plain);
            }
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, aesKey(keyText), new IvParameterSpec(iv));
            return Base64.getEncoder().encodeToString(c.doFinal(zipped.toByteArray()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] decrypt(String keyText, String value, byte[] iv) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, aesKey(keyText), new IvParameterSpec(iv));
            byte[] zipped = c.doFinal(Base64.getMimeDecoder().decode(value));
            try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
                return gz.readAllBytes();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] sign(byte[] data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String sha1Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
