/*
 * Callback that receives a result as a map of string keys to values.
 */
package com.renrinex.android.asdk.core.rainbow;

import java.util.Map;

public interface MapCallback {
    void onResult(Map<String, String> data);
}
