package com.umeng.commonsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Stand-in for Umeng's common SDK set-up (com.umeng.commonsdk.UMConfigure), which can't be had
 * here. init reads the app key from the UMENG_APPKEY manifest meta-data when none is given, as the
 * real SDK does, and logs when there is none; nothing is sent anywhere.
 */
public class UMConfigure {
    private static final String TAG = "UMConfigure";
    public static final int DEVICE_TYPE_PHONE = 1;

    private static volatile boolean encryptEnabled;
    private static volatile String appKey;

    /**
     * deviceType and pushSecret are ignored here. Umeng hands pushSecret to its push service.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
        String key = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                key = info.metaData.getString("UMENG_APPKEY");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "init: " + e);
        }
        appKey = key;
        if (key == null) {
            Log.w(TAG, "init: no UMENG_APPKEY meta-data, statistics stay local");
        }
    }

    public static void setEncryptEnabled(boolean enabled) {
        encryptEnabled = enabled;
    }
}
