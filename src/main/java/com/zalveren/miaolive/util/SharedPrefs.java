/*
 * Keeps settings in one private preferences file, opened through the application context on every
 * call, so any Context works. Writes use apply, so they are queued to disk in the background while
 * later reads in the process see the new value at once.
 */
package com.zalveren.miaolive.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, all in one file ("PrefsFile").
 */
public class SharedPrefs {

    public static final String PREFS_NAME = "PrefsFile";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        Object value = prefs(context).getAll().get(key);
        // Reading through getAll accepts any stored Number, so an int entry reads back as long; a
        // String or Boolean under the key gives defValue instead of a ClassCastException.
        return value instanceof Number ? ((Number) value).longValue() : defValue;
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * "localMaxMsgId" is written with putLong and read with getInt, so numbers are read
     * whichever width they were stored with.
     */
    public static int getInt(Context context, String key, int defValue) {
        Object value = prefs(context).getAll().get(key);
        // A long beyond int range is cut by intValue: 4294967297L reads back as 1.
        return value instanceof Number ? ((Number) value).intValue() : defValue;
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
