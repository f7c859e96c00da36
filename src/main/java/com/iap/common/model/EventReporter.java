package com.iap.common.model;

import android.util.Log;

import org.json.JSONObject;

/**
 * The billing library's event log: each event with its properties.
 */
public final class EventReporter {
   public static final EventReporter instance = new EventReporter();

   public void track(String event, JSONObject properties) {
      Log.i("IapEvent", event + " " + properties);
   }
}
