// Stand-in for Google Play services base: GoogleApiAvailability. Service SDK, not rebuilt.
package com.google.android.gms.common;

import android.content.Context;

/**
 * The stand-in services are always present, so they report SUCCESS.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
