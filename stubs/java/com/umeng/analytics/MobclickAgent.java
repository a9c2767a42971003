package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng's analytics (com.umeng.analytics.MobclickAgent), which can't be had here.
 * It keeps what the real agent counts for each activity (resume count and time in the
 * foreground) in memory and logs it on pause instead of uploading it.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final Map<String, Long> resumedAt = new HashMap<>();
    private static final Map<String, Long> foregroundMs = new HashMap<>();
    private static volatile boolean activityDurationTrack = true;
    private static volatile boolean encrypt;

    /**
     * The flag is stored, but onResume and onPause count every activity either way. In Umeng,
     * false stops the agent's own per-activity page tracking.
     */
    public static void openActivityDurationTrack(boolean open) {
        activityDurationTrack = open;
    }

    public static void enableEncrypt(boolean enable) {
        encrypt = enable;
    }

    public static synchronized void onResume(Context context) {
        resumedAt.put(context.getClass().getName(), SystemClock.elapsedRealtime());
    }

    public static synchronized void onPause(Context context) {
        String name = context.getClass().getName();
        Long start = resumedAt.remove(name);
        if (start == null) {
            return;
        }
        long total = SystemClock.elapsedRealtime() - start;
        Long before = foregroundMs.get(name);
        if (before != null) {
            total += before;
        }
        foregroundMs.put(name, total);
        Log.d(TAG, name + " in foreground " + total + " ms in all");
    }
}
