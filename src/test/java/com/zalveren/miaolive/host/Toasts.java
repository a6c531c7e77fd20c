package com.zalveren.miaolive.host;

import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

/** The toasts the app showed since the last look, newest first kept. */
public final class Toasts {

    private static Toast seen;

    private Toasts() {
    }

    /** The text of the newest toast if it wasn't returned before, else null. */
    public static String takeLatest() {
        Toast latest = ShadowToast.getLatestToast();
        if (latest == null || latest == seen) {
            return null;
        }
        seen = latest;
        return ShadowToast.getTextOfLatestToast();
    }
}
