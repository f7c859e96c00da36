/*
 * Callback that receives the identifier string passed out by DeviceFingerprintSDK.notifyHandlers.
 */
package com.dallevex.security;

public interface SdidHandler {
    public void onSdidReceived(String sdid);
}
