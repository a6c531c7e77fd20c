// Stand-in for the Facebook Android SDK (core): FacebookSdk. Service SDK, not rebuilt.
package com.facebook;

import android.content.Context;

/**
 * Keeps whether the SDK was initialised and the application context it was given.
 */
public final class FacebookSdk {

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        applicationContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }
}
