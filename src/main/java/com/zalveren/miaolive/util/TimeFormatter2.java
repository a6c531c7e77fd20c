/*
 * Formats a past timestamp relative to now: a clock time for today, "yesterday", a weekday name
 * for the days before that within six days of today's midnight, and otherwise a full date and
 * time. It also parses yyyy-MM-dd HH:mm:ss strings to milliseconds. Each instance keeps its last
 * formatted text and returns it again for null or future input.
 */
package com.zalveren.miaolive.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatter2 {
    private int hourMillis = 60 * 60 * 1000; //1小时的毫秒数
    /**
     * 86,400,000 ms; times 6 is 518,400,000, which still fits in an int.
     */
    private int dayMillis = 24 * hourMillis; //1天的毫秒数
    private Long utcOffset = 8 * 60 * 60L; //UTC偏移时间 单位：秒
    private Date date;
    private DateFormat dateFormat;
    private Long createTime=new Date().getTime();
    /**
     * Returned for null or future input until a call formats something else.
     */
    private String timeText="1970-01-01";

    /**
     * @return 本日零点毫秒数
     */
    public static Long getTodayStartMillis() {
        // Uses the device clock and default time zone to get today's midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     *  获取输入日期的星期几
     * @param date 输入的日期
     * @return 星期名称
     */
    public static String getWeekdayName(Date date) {
        String[] weekDaysName = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
        Calendar c=Calendar.getInstance();
        c.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes the array directly.
        int weekDay = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (weekDay<0) {weekDay = 0;}
        return weekDaysName[weekDay];
    }

    /**
     *  yyyy-MM-dd HH:mm:ss格式的时间 转换为 毫秒数值
     * @param timeString yyyy-MM-dd HH:mm:ss格式的时间
     * @return 毫秒数值
     */
    public long parseToMillis(String timeString){
        // Parses in the default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = null;
        try {
            Date date = sdf.parse(timeString);
            time = String.valueOf(date.getTime());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unparseable date: " + timeString, e);
        }
        // When parsing fails, an IllegalArgumentException carrying the parse error is thrown above.
        return Long.valueOf(time);
    }

    public String formatRelativeTime(Long gmtTime) {
        // Refreshed on every call, so "future" is judged against the current time.
        createTime=new Date().getTime();
        if (gmtTime==null || gmtTime>createTime){
            return timeText;
        }else{
            date = new Date(gmtTime);
            if (gmtTime<getTodayStartMillis()) {
                // The window is [today 00:00 - 24h, today 00:00); at Wednesday noon, Tuesday 18:00
                // gives "yesterday", Monday 10:00 gives "Monday", and anything before the previous
                // Thursday's 00:00 gives the full date.
                if(gmtTime>=(getTodayStartMillis()-dayMillis)){
                    timeText="yesterday";
                }
                else if(gmtTime>=(getTodayStartMillis()-dayMillis*6)){
                    // the weekday name is not kept as the last formatted text
                    return getWeekdayName(date);
                }else {
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    timeText =dateFormat.format(date);
                }

            }else {
                // Anything from today's midnight up to now shows as HH:mm.
                dateFormat = new SimpleDateFormat("HH:mm");
                timeText=dateFormat.format(date);
            }

            return timeText;
        }
    }
}
