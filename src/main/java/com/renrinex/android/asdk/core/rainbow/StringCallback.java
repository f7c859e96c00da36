/*
 * Callback that receives a single string message from its caller.
 */
package com.renrinex.android.asdk.core.rainbow;

public interface StringCallback {
    void onMessage(String message);
}
