/*
 * Looks up one entry of the application's manifest meta-data through the package manager and
 * returns it as text.
 */
package com.yf.smart.weloopx.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the app's own settings from the manifest's application meta-data (e.g. the channel id
 * under "api_key").
 */
public class ChannelUtil {

    /**
     * The meta-data value under the key, as text; "" when there is none.
     */
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle and a missing key both give "".
            if (info.metaData == null || info.metaData.get(key) == null) {
                return "";
            }
            // String.valueOf turns numeric or boolean values into text, so an integer 100 comes
            // back as "100".
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            // The app looks up its own package name, so this case is not expected.
            return "";
        }
    }
}
