/*
 * Builds a request body for NetCore: the JSON payload is prefixed with an 8-byte timestamp, passed
 * to NetCore with a fresh random 16-byte IV, and wrapped in a JSON object holding the method type,
 * the Base64 IV and NetCore's returned string.
 */
package com.renrinex.android.asdk.core.utils;

import android.util.Base64;

import com.renrinex.android.asdk.core.NetCore;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public abstract class RequestEncryptor {

    public static JSONObject buildEncryptedRequest(String jsonPayload, String type) throws JSONException {
        byte[] ivBytes = new byte[16];
        new SecureRandom().nextBytes(ivBytes);

        long ts = System.currentTimeMillis() / 1000;
        byte[] tsBytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Big-endian seconds: i=0 takes bits 56-63, i=7 bits 0-7; e.g. ts 0x0102 gives bytes
            // 0,0,0,0,0,0,1,2.
            tsBytes[i] = (byte) (ts >> (56 - i * 8));
        }

        byte[] jsonBytes = jsonPayload.getBytes(StandardCharsets.UTF_8);
        // copyOf keeps the 8 timestamp bytes and zero-pads to room for the JSON bytes, which
        // arraycopy then writes from offset 8.
        byte[] final_payload = Arrays.copyOf(tsBytes, jsonBytes.length+8);
        System.arraycopy(jsonBytes, 0, final_payload, 8, jsonBytes.length);
        
        String encrypted = null;
        // Only the init_asdk type uses the init variant; any other type, including null, takes the
        // general one.
        if ("init_asdk".equals(type)) {
            encrypted = NetCore.INSTANCE.getInitGZipRequestString(final_payload, ivBytes);
        } else {
            encrypted = NetCore.INSTANCE.getGZipRequestString(final_payload, ivBytes);
        }

        JSONObject root = new JSONObject();
        root.put("method", type);
        root.put("iv", Base64.encodeToString(ivBytes, Base64.NO_WRAP));
        root.put("value", encrypted);
        return root;
    }
    
}
