/*
 * Converts between epoch milliseconds and display strings with SimpleDateFormat and Calendar in
 * the default time zone. getLongTimeFromHHmm builds its input with getTimeString and hands it to
 * parseDateTime, so both steps use the LocaleUtils locale. getCurrentDate uses the default locale
 * instead. The remaining helpers give the current weekday name and an HH:mm clock string.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.utils;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Expects time as "HH:mm" and appends it to today's eight-digit date, so "08:30" becomes the
     * date digits followed by "08:30". The combined pattern parses that string back to 08:30
     * today, and an unparseable string yields 0.
     */
    public static long getLongTimeFromHHmm(String time) {
        String today = getTimeString(System.currentTimeMillis(), "yyyyMMdd");
        String date = today + time;
        String pattern = "yyyyMMddHH:mm";
        return parseDateTime(date, pattern);
    }

    /**
     * 通过pattern转换时间毫秒显示
     *
     * @param time    需要显示的时间戳
     * @param pattern yyyy-MM-dd HH:mm:ss
     * @return 格式化后的字符串
     */
    public static String getTimeString(long time, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, LocaleUtils.getLocale());
        Date date = new Date(time);
        return format.format(date);
    }

    /**
     * 通过pattern转换时间字符串显示为Long
     *
     * @param time    需要显示的时间字符串
     * @param pattern yyyy-MM-dd HH:mm:ss
     * @return 格式化后的时间戳
     */
    private static long parseDateTime(String time, String pattern) {
        // Parses with the LocaleUtils locale, the one getTimeString formats with.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, LocaleUtils.getLocale());
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A ParseException leaves date null, so callers get 0 instead of an exception and must
        // read 0 as failure.
        if (date == null) {
            return 0L;
        }
        return date.getTime();
    }

    /**
     * 获取当前日期
     *
     * @param pattern yyyyMMdd
     * @return 返回根据给定格式返回当前日期
     */
    public static String getCurrentDate(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取星期几
     */
    public static String getWeekString() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, matching getWeekdays(), whose index 0 is empty,
        // so no offset is needed.
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        DateFormatSymbols sym = new DateFormatSymbols(LocaleUtils.getLocale());
        return sym.getWeekdays()[dayOfWeek];
    }

    public static String getTimeOfLong(long currentTime) {
        StringBuilder sb = new StringBuilder();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(currentTime);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Pads single digits by hand, so 7 hours and 5 minutes become "07:05"; HOUR_OF_DAY keeps
        // the 24-hour range 0 to 23.
        if (hour < 10) {
            sb.append(0);
            sb.append(hour);
        } else {
            sb.append(hour);
        }
        sb.append(":");
        if (minute < 10) {
            sb.append(0);
            sb.append(minute);
        } else {
            sb.append(minute);
        }
        return sb.toString();
    }
}
