package com.zalveren.miaolive.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static time texts: clock-style durations, the current date for analytics, and the relative
 * time of a message (the rules of TimeFormatter2, without its remembered last result).
 */
public class TimeFormatter {

    /**
     * 65000 gives "01:05"; an hour or more gives "1:01:05".
     */
    public static String formatDurationMillis(int millis) {
        return formatElapsedSeconds(Math.max(0, millis) / 1000, false);
    }

    /**
     * Seconds as mm:ss, or H:mm:ss from one hour up; alwaysHours gives HH:mm:ss for any value.
     */
    public static String formatElapsedSeconds(long seconds, boolean alwaysHours) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (alwaysHours) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * The current date and time as yyyy-MM-dd HH:mm:ss.
     */
    public static String formatNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Today gives the clock time in the device's 12/24-hour form, yesterday the word, the five
     * days before that the weekday name, anything older the full date and time. A future time
     * gives the clock time as well.
     */
    public static String formatRelativeTime(Context context, long timeMillis) {
        long todayStart = TimeFormatter2.getTodayStartMillis();
        long dayMillis = 24 * 60 * 60 * 1000L;
        Date date = new Date(timeMillis);
        if (timeMillis >= todayStart) {
            return android.text.format.DateFormat.getTimeFormat(context).format(date);
        }
        if (timeMillis >= todayStart - dayMillis) {
            return "yesterday";
        }
        if (timeMillis >= todayStart - dayMillis * 6) {
            return TimeFormatter2.getWeekdayName(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
    }
}
