// Stand-in for the native library libhydeviceid (the natives of NativeBridge), as a Robolectric shadow.
package com.dallevex.security.hydeviceid;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes the device ids from the facts NativeBridge serves (b: string items, c: long items) and
 * pushes every new SDID back through NativeBridge.d, as the Java side expects of the library.
 */
@Implements(NativeBridge.class)
public class ShadowNativeBridge {
    // items that describe the device itself: android id, resolution, screen size class, diagonal,
    // input devices, displays; then the data and external storage sizes
    private static final int[] DEVICE_ITEMS = {102, 300, 303, 304, 1001, 1002};
    private static final int[] STORAGE_ITEMS = {201, 203};

    private static volatile String cdid = "";
    private static volatile String hdid = "";
    private static volatile String sdid = "";

    @Implementation
    protected static void init() {
        if (!NativeBridge.f(Process.myPid())) {
            NativeBridge.klog("not the main process, no device ids", "info", false);
            return;
        }
        StringBuilder device = new StringBuilder();
        for (int item : DEVICE_ITEMS) {
            device.append(item).append('=').append(NativeBridge.b(item)).append(';');
        }
        for (int item : STORAGE_ITEMS) {
            device.append(item).append('=').append(NativeBridge.c(item)).append(';');
        }
        hdid = sha256(device.toString());
        // this app on this device: app id and the device id the app gave
        cdid = sha256(hdid + "|" + NativeBridge.b(1) + "|" + NativeBridge.b(107));
        // the safe id also binds the qimei36, so a new qimei gives a new SDID
        String next = sha256(cdid + "|" + NativeBridge.b(108));
        NativeBridge.klog("hdid:" + hdid + " cdid:" + cdid + " sdid:" + next, "debug", false);
        if (!next.equals(sdid)) {
            sdid = next;
            NativeBridge.d(next, "hydeviceid");
        }
    }

    @Implementation
    protected static String getCDIDNative() {
        return cdid;
    }

    @Implementation
    protected static String getHDIDNative() {
        return hdid;
    }

    @Implementation
    protected static String getSDIDNative() {
        return sdid;
    }

    @Resetter
    public static void reset() {
        cdid = "";
        hdid = "";
        sdid = "";
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
