/*
 * Checks TimeFormatter under Robolectric: how the live timer shows elapsed seconds, and how a
 * message timestamp is shown relative to the start of today, with the system clock set to 24-hour.
 */
package com.zalveren.miaolive.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeFormatterTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void liveTimerIsMinutesAndSecondsAndTakesHoursFromAnHourUp() {
        assertEquals("01:05", TimeFormatter.formatElapsedSeconds(65, false));
        // 3665 s is 1 h 1 min 5 s, and the hour is not zero-padded.
        assertEquals("1:01:05", TimeFormatter.formatElapsedSeconds(3665, false));
        assertEquals("00:01:05", TimeFormatter.formatElapsedSeconds(65, true));
    }

    @Test
    public void messageTimeIsTheClockTodayThenYesterdayThenTheWeekdayThenTheDate() {
        Application app = RuntimeEnvironment.getApplication();
        // With the 24-hour setting, the morning time comes out as 09:30 with no AM/PM marker.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        long today = TimeFormatter2.getTodayStartMillis();
        // 570 minutes is 9 h 30 min after the start of today.
        assertEquals("09:30", TimeFormatter.formatRelativeTime(app, today + 570 * 60 * 1000L));
        assertEquals("yesterday", TimeFormatter.formatRelativeTime(app, today - 1));
        // One millisecond before the start of yesterday falls on the day before yesterday, which
        // is shown by its weekday name.
        long weekday = today - DAY - 1;
        assertEquals(new SimpleDateFormat("EEEE", Locale.US).format(new Date(weekday)),
                TimeFormatter.formatRelativeTime(app, weekday));
        // Six days and one millisecond back is shown as the full date and time.
        long older = today - 6 * DAY - 1;
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(older)),
                TimeFormatter.formatRelativeTime(app, older));
    }
}
