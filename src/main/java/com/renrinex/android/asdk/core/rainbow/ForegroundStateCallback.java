/*
 * Callback for a change of background state, with extra string pairs.
 */
package com.renrinex.android.asdk.core.rainbow;

import java.util.Map;

public interface ForegroundStateCallback {
    public void onStateChanged(boolean backgroundState, Map<String, String> additionalData);
}
