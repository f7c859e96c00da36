/*
 * Loads the app's own PackageInfo with signatures once at class initialization, throwing a
 * RuntimeException if the package is not found. getSignatureSha1 hashes the first signature with
 * SHA1 into lowercase hex and caches it in a static field; getAndroidId reads the Android ID
 * setting through the context's content resolver.
 */
package com.renrinex.android.asdk.core.utils;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.renrinex.android.asdk.core.ASDKManager;

import java.security.MessageDigest;

@SuppressWarnings("ALL")
public abstract class AppSignatureUtils {
    public static final PackageInfo packageInfo;
    public static String signatureSha1;

    static {
        Application application = ASDKManager.app;
        PackageInfo info;
        try {
            info = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        packageInfo = info;
    }

    @Nullable
    public static String getSignatureSha1() {
        // A non-empty hex string from an earlier call is returned without hashing again; failures
        // are not cached, so the next call retries.
        if (!TextUtils.isEmpty(signatureSha1)) return signatureSha1;

        try {
            Signature[] signatures = packageInfo.signatures;
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(signatures[0].toByteArray());
            byte[] publicKey = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aPublicKey : publicKey) {
                // Masking with 0xff keeps each byte as two hex digits, e.g. byte -1 becomes ff
                // rather than a sign-extended value.
                String appendString = String.format("%02x", aPublicKey & 0xff);
                hexString.append(appendString);
            }
            signatureSha1 = hexString.toString();
            return signatureSha1;
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null when signatures is null or empty or the digest cannot be created.
            return null;
        }
    }

    @Nullable
    public static String getAndroidId(ContextWrapper ctx) {
        String androidId = "";
        if (!TextUtils.isEmpty(androidId)) return null;

        androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.System.ANDROID_ID);
        return androidId;
    }
}
