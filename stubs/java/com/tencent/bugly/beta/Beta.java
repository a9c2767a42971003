package com.tencent.bugly.beta;

import android.util.Log;

/**
 * Stand-in for Bugly's upgrade module (com.tencent.bugly.beta.Beta), which can't be had here.
 * The real check asks Bugly's server for an upgrade strategy under the app id given to Bugly.init;
 * the app never calls Bugly.init and there is no such server, so a check finds no strategy.
 */
public class Beta {
    private static final String TAG = "Beta";

    /**
     * Both flags only reach the log. In Bugly, isSilence hides the toast of a manual check.
     */
    public static void checkUpgrade(boolean isManual, boolean isSilence) {
        Log.i(TAG, "checkUpgrade(manual=" + isManual + ", silence=" + isSilence + "): Bugly not initialised, no upgrade strategy");
    }
}
