/*
 * Caches the screen's pixel size and density from the application's display metrics.
 * initFromContext must be called first; until then, getWidth and getHeight fall back to 1080 by
 * 1920 and getDensity returns 0.
 */
package com.zalveren.miaolive.manager;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {
    private static int width;
    private static int height;
    private static float density;

    public static void initFromContext(Context context) {
        // Values are captured once and change, for example after rotation, only if initFromContext
        // is called again.
        DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        density = displayMetrics.density;
    }

    public static int getWidth() {
        return width == 0 ? 1080 : width;
    }

    public static int getHeight() {
        return height == 0 ? 1920 : height;
    }

    public static float getDensity() {
        return density;
    }
}
