package com.melretia.utility;

import android.support.bugfender.MyBugfender;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date formatting, parsing and comparison helpers. Patterns use the English locale, as the
 * server's date texts do.
 */
public class DateUtils {

    private static final String TAG = DateUtils.class.getSimpleName();

    /**
     * Formats date with pattern; a null date gives "".
     */
    public static String getSimpleDateFormat(String pattern, Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /**
     * Parses text with pattern; text that does not match gives null.
     */
    public static Date getDateParse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Today at hours:minutes, seconds and milliseconds zero.
     */
    public static Date getTime(int hours, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static int getHours(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinutes(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * Whole hours elapsed from fromMillis to toMillis.
     */
    public static long getHours(Long fromMillis, long toMillis) {
        return TimeUnit.MILLISECONDS.toHours(toMillis - fromMillis);
    }

    /**
     * Whole minutes elapsed from fromMillis to toMillis.
     */
    public static long getMinutes(long fromMillis, long toMillis) {
        return TimeUnit.MILLISECONDS.toMinutes(toMillis - fromMillis);
    }

    public static boolean EqualDateTime(Date first, Date second) {
        return first.getTime() == second.getTime();
    }

    public static boolean LessDateTime(Date first, Date second) {
        return first.getTime() < second.getTime();
    }

    /**
     * The same day at midnight.
     */
    public static Date removeHoursMinutesSeconds(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Today at midnight.
     */
    public static Date getTodayDate() {
        return removeHoursMinutesSeconds(new Date());
    }

    /**
     * The current date and time of day.
     */
    public static Date getTodayDateOfMonth() {
        return Calendar.getInstance().getTime();
    }

    public static Date getNextDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }
}
