package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Bugly's crash reporter (com.tencent.bugly.crashreport.CrashReport), which can't be
 * had here. It keeps the user id that reports are tagged with and writes caught exceptions to the
 * log instead of sending them to Bugly.
 */
public class CrashReport {
    private static final String TAG = "CrashReport";
    private static volatile String userId;

    /**
     * The context goes unused, and the id only reaches the log line of postCatchedException.
     */
    public static void setUserId(Context context, String id) {
        userId = id;
    }

    public static void postCatchedException(Throwable throwable) {
        Log.e(TAG, "caught exception, user " + userId, throwable);
    }
}
