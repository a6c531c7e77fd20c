// Stand-in for Umeng's common SDK (com.umeng.umsdk:common): UMConfigure. The served jar is built
// for Android without the stack map frames the JVM verifier needs, so it cannot load under
// Robolectric (VerifyError). Analytics service, not rebuilt: nothing is set up or sent.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {

    private UMConfigure() {
    }

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
