// Stand-in for Google Mobile Ads (AdMob): MobileAds. Ad SDK, not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private static volatile String applicationId;

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        applicationId = appId;
    }
}
