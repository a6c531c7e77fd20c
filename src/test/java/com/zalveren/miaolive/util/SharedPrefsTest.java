/*
 * Checks that SharedPrefs writes into the preferences file named PREFS_NAME. Its int and long
 * getters read a number stored at either width. A value of another type, or a key that was never
 * written, gives the default.
 */
package com.zalveren.miaolive.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharedPrefsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesAreReadBackFromThePrefsFile() {
        SharedPrefs.putBoolean(context, "isLogin", true);
        assertTrue(SharedPrefs.getBoolean(context, "isLogin", false));
        // Reading the file directly confirms the helper writes to PREFS_NAME in private mode.
        assertTrue(context.getSharedPreferences(SharedPrefs.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean("isLogin", false));
    }

    @Test
    public void numbersReadWhicheverWidthTheyWereStoredWithAndOtherValuesGiveTheDefault() {
        SharedPrefs.putLong(context, "localMaxMsgId", 77L);
        SharedPrefs.putInt(context, "unReadPMCountFromServer", 3);
        SharedPrefs.putString(context, "font_size", "big");
        // A long 77 read as an int and an int 3 read as a long both come back. Plain
        // SharedPreferences would throw ClassCastException for such a type mismatch.
        assertEquals(77, SharedPrefs.getInt(context, "localMaxMsgId", 0));
        assertEquals(3L, SharedPrefs.getLong(context, "unReadPMCountFromServer", 0L));
        // The string under font_size gives the int default -1 instead of an exception, and the
        // never-written key gives the long default -1.
        assertEquals(-1, SharedPrefs.getInt(context, "font_size", -1));
        assertEquals(-1L, SharedPrefs.getLong(context, "enter_room_time", -1L));
    }
}
