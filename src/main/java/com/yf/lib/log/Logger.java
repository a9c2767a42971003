/*
 * Static helpers only. The short names, trace, notice, record, print and the log overloads all end
 * in five level methods, and each of those passes the message through String.valueOf, so a null
 * message logs as the text null. Calls without a tag use DEFAULT_TAG.
 */
package com.yf.lib.log;

import android.util.Log;

/**
 * The app's log facade over android.util.Log. Every level name the app uses maps onto one of
 * Log's priorities; record and notice are kept as info and warn lines.
 */
public final class Logger {
    private static final String DEFAULT_TAG = "App";

    private Logger() {
    }

    /**
     * Module ble and name scan give ble-scan; a null part shows as the text null.
     */
    public static String buildTag(String module, String name) {
        return module + "-" + name;
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void trace(String tag, String msg) {
        verbose(tag, msg);
    }

    public static void notice(String tag, String msg) {
        warn(tag, msg);
    }

    public static void record(String tag, String msg) {
        info(tag, msg);
    }

    public static void v(String tag, String msg) {
        verbose(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    /**
     * Logs at error level, with the throwable's toString as the message and its stack trace
     * attached.
     */
    public static void log(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void log(Object msg) {
        debug(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void print(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void logStackTrace(String tag, String trace) {
        error(tag, trace);
    }

    /** The current call stack, below this method, under the given title. */
    public static String getStackTrace(String title) {
        StringBuilder sb = new StringBuilder(title);
        StackTraceElement[] elements = new Throwable().getStackTrace();
        // new Throwable() puts this method's own frame at index 0, which starting the loop at 1
        // skips; when reached through stackTrace, that wrapper's frame is the first one listed.
        for (int i = 1; i < elements.length; i++) {
            sb.append("\n\tat ").append(elements[i]);
        }
        return sb.toString();
    }

    public static String stackTrace(String title) {
        return getStackTrace(title);
    }

    /** The bytes as space-separated hex pairs. */
    public static String formatBytes(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // The space goes before every byte but the first, so there is no trailing space.
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // Two upper-case hex digits per byte from its unsigned value, so -1 prints as FF; an
            // empty array gives an empty string.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
