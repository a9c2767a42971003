/*
 * Stateless helpers. The connectivity checks all go through getActiveNetworkInfo, and the versions
 * without arguments use the DeviceManager context; getErrorMessage maps a code to text on its own.
 */
package com.yf.smart.weloopx.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.yf.gattlib.core.DeviceManager;
import com.yf.smart.weloopx.R;

/**
 * Network state and the text shown for a server or transport error code.
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(DeviceManager.getInstance().getContext());
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // No active network, or no connectivity service, counts as unavailable; so does a network
        // that is still connecting.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetworkInfo(DeviceManager.getInstance().getContext());
        // True only for a connected active network of the Wi-Fi type; a connected mobile network
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * The text for an error code: the app's own text for the transport (1001), parse (90002) and
     * token (1019, 1032) codes, otherwise the server's message, or a generic text when it sent none.
     */
    public static String getErrorMessage(Context context, int code, String msg) {
        switch (code) {
            case 1001:
                return context.getString(R.string.error_network);
            case 90002:
                return context.getString(R.string.error_data);
            case 1019:
            case 1032:
                return context.getString(R.string.error_token_invalid);
            default:
                // Any other code shows the server's text unchanged. With null or empty text, the
                // code goes into the generic message: code 500 with no message gives error_unknown
                // formatted with 500. The four codes listed above ignore msg entirely.
                return TextUtils.isEmpty(msg) ? context.getString(R.string.error_unknown, code) : msg;
        }
    }
}
