/*
 * Receives app state changes: background is true after ON_STOP and false after ON_START.
 */
package com.renrinex.android.asdk.core.manager;

public interface AppStateListener {
    void onStateChanged(boolean background);
}
