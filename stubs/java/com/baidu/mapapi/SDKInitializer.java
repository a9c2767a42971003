package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for Baidu's map SDK set-up (com.baidu.mapapi.SDKInitializer), which can't be had here.
 * The real call loads the native map engine and checks the API key; here it keeps the application
 * context, and there is no engine or key to check.
 */
public class SDKInitializer {
    private static volatile Context context;

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
