// Stand-in for the pay hub's API entry (the hub can't be had): holds the application context the game gives it.
package com.vallera.oversea.api;

import android.content.Context;

public class CTIPayAPI {
    private static final CTIPayAPI INSTANCE = new CTIPayAPI();
    private Context applicationContext;

    public static CTIPayAPI singleton() {
        return INSTANCE;
    }

    public void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
