// Stand-in for the native library asdkcore (NetCore's external functions), as a Robolectric shadow: payload cipher, signing and the APK signature check.
package com.renrinex.android.asdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

import standin.StandInCrypto;

@Implements(NetCore.class)
public class ShadowNetCore {

    @Implementation
    public String initContext(Context context, String signServer, String debugSignServer) {
        String sha1 = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                sha1 = StandInCrypto.sha1Hex(signatures[0].toByteArray());
            }
        } catch (Exception e) {
            return "apk signature unreadable: " + e.getMessage();
        }
        if (!sha1.isEmpty() && (sha1.equals(signServer) || sha1.equals(debugSignServer))) {
            return "";
        }
        return "apk signature mismatch: " + (sha1.isEmpty() ? "unsigned" : sha1);
    }

    @Implementation
    public String getInitGZipRequestString(byte[] data, byte[] iv) {
        return StandInCrypto.encrypt(StandInCrypto.INIT_KEY, data, iv);
    }

    @Implementation
    public String getInitGZipResponseString(String value, String iv) {
        return new String(StandInCrypto.decrypt(StandInCrypto.INIT_KEY, value, Base64.decode(iv, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    @Implementation
    public String getGZipRequestString(byte[] data, byte[] iv) {
        return StandInCrypto.encrypt(StandInCrypto.SESSION_KEY, data, iv);
    }

    @Implementation
    public String getGZipResponseString(String value, String iv) {
        return new String(StandInCrypto.decrypt(StandInCrypto.SESSION_KEY, value, Base64.decode(iv, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    @Implementation
    public byte[] sign(byte[] data, String key) {
        return StandInCrypto.sign(data, key);
    }
}
