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
    public void plainAndNumberedFormsReadAndWriteTheSameFile() {
        SharedPrefs.putBoolean(context, "isLogin", true);
        SharedPrefs.putBoolean2(context, "large_mode", true);
        assertTrue(SharedPrefs.getBoolean2(context, "isLogin", false));
        assertTrue(SharedPrefs.getBoolean(context, "large_mode", false));
        assertTrue(context.getSharedPreferences(SharedPrefs.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean("isLogin", false));
    }

    @Test
    public void numbersReadWhicheverWidthTheyWereStoredWithAndOtherValuesGiveTheDefault() {
        SharedPrefs.putLong2(context, "localMaxMsgId", 77L);
        SharedPrefs.putInt(context, "unReadPMCountFromServer", 3);
        SharedPrefs.putString2(context, "font_size", "big");
        assertEquals(77, SharedPrefs.getInt2(context, "localMaxMsgId", 0));
        assertEquals(3L, SharedPrefs.getLong(context, "unReadPMCountFromServer", 0L));
        assertEquals(-1, SharedPrefs.getInt2(context, "font_size", -1));
        assertEquals(-1L, SharedPrefs.getLong2(context, "enter_room_time", -1L));
    }
}
