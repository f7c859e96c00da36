// Stand-in for the device's Google Play services app (genuine, up to date), as a Robolectric shadow of the availability check.
package com.google.android.gms.common;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
