/*
 * Callback that HyDeviceProxy calls with each SDID its fingerprint handler receives.
 */
package com.hy;

public interface HyDeviceWatcher {

    void onDeviceIdChanged(String str);
}
