/*
 * Holds one process-wide Gson instance in a mutable static field that other code assigns and
 * reads.
 */
package com.renrinex.android.asdk.channel.web.jsbridge;

import com.google.gson.Gson;

public abstract class GsonHolder {

    public static Gson gson;
}
