/*
 * Static formatting and parsing helpers that all use the phone's default time zone and locale;
 * parse failures give null, 0 or {0, 0} instead of an exception. Second-based formatting converts
 * to millis and goes through formatDate, which builds a new SimpleDateFormat for each call.
 */
package com.yf.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers in the phone's time zone. Timestamps named "seconds" are Unix seconds,
 * "millis" are Unix milliseconds.
 */
public final class TimeUtils {
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String MINUTE_FORMAT = "yyyy-MM-dd HH:mm";

    private TimeUtils() {
    }

    private static SimpleDateFormat formatter(String pattern) {
        // A new instance per call because SimpleDateFormat keeps mutable state while parsing and
        // formatting, and one shared between threads mixes their results; the default locale
        // decides month names and digits.
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static int getCurrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static String formatNow(String pattern) {
        return formatDate(new Date(), pattern);
    }

    public static String formatDate(Date date, String pattern) {
        return formatter(pattern).format(date);
    }

    public static String formatCalendar(Calendar calendar, String pattern) {
        return formatDate(calendar.getTime(), pattern);
    }

    public static String format(String pattern, long millis) {
        return formatDate(new Date(millis), pattern);
    }

    public static String formatTimestamp(String pattern, long seconds) {
        // seconds is a long, so multiplying by 1000 stays in range for any real timestamp.
        return format(pattern, seconds * 1000);
    }

    /** A duration in seconds as H:mm:ss, or mm:ss under an hour. */
    public static String formatDuration(int seconds) {
        // 3725 seconds gives hours 1, minutes 2, secs 5, printed 1:02:05; 125 seconds prints
        // 02:05. Locale.US keeps ASCII digits whatever the phone's locale.
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /** The text parsed with the pattern, or null when it does not match. */
    public static Calendar parseCalendar(String pattern, String text) {
        try {
            Calendar calendar = Calendar.getInstance();
            // parse(String) reads from the start of the text and ignores anything after a match,
            // and the formatter is lenient by default, so out-of-range fields roll over instead of
            // failing.
            calendar.setTime(formatter(pattern).parse(text));
            return calendar;
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** A "yyyy-MM-dd HH:mm:ss" time in millis, or 0 when it cannot be read. */
    public static long parseTime(String text) {
        Calendar calendar = parseCalendar(DATE_TIME_FORMAT, text);
        return calendar == null ? 0 : calendar.getTimeInMillis();
    }

    /** "HH:mm" as {hour, minute}; {0, 0} when it cannot be read. */
    public static int[] parseTimeOfDay(String text) {
        try {
            // Split on ':' after trimming: " 7:30" gives {7, 30}, "7:30:15" also {7, 30}, while
            // "7" fails on the missing minute and a non-number fails in parseInt, both giving {0,
            // 0}.
            String[] parts = text.trim().split(":");
            return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
        } catch (RuntimeException e) {
            return new int[]{0, 0};
        }
    }

    /** Whole minutes from the first "yyyy-MM-dd HH:mm" time to the second; 0 when either cannot be read. */
    public static int getMinutesBetween(String from, String to) {
        Calendar start = parseCalendar(MINUTE_FORMAT, from);
        Calendar end = parseCalendar(MINUTE_FORMAT, to);
        if (start == null || end == null) {
            return 0;
        }
        // Integer division truncates toward zero; from 08:15 to 09:45 on the same day gives 90,
        // and the result is negative when to is earlier.
        return (int) ((end.getTimeInMillis() - start.getTimeInMillis()) / 60000);
    }

    public static boolean isToday(long millis) {
        long[] today = getTodayRange();
        // Half-open: the first millisecond of tomorrow is not today.
        return millis >= today[0] && millis < today[1];
    }

    /** {start of today, start of tomorrow} in millis. */
    public static long[] getTodayRange() {
        Calendar calendar = Calendar.getInstance();
        // Zeroing the fields in the local zone gives local midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long start = calendar.getTimeInMillis();
        // Adding a day through Calendar keeps the end at the next local midnight, so on a
        // daylight-saving change the range is 23 or 25 hours instead of a fixed 24.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return new long[]{start, calendar.getTimeInMillis()};
    }
}
