package com.yf.smart.weloopx.module.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the account form's entries (nickname, sex, birthday, stature, weight, step goal) while they
 * are being uploaded; they are dropped once the server has taken the account.
 */
public final class LoginConfigHelper {
    private static final String FILE = "login_config";

    private LoginConfigHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void saveStringConfig(Context context, String value) {
        prefs(context).edit().putString("string1", value).apply();
    }

    public static void saveIntConfig(Context context, int value) {
        prefs(context).edit().putInt("int1", value).apply();
    }

    public static void saveStringConfigSecondary(Context context, String value) {
        prefs(context).edit().putString("string2", value).apply();
    }

    public static void saveIntConfigSecondary(Context context, int value) {
        prefs(context).edit().putInt("int2", value).apply();
    }

    public static void saveIntConfigThird(Context context, int value) {
        prefs(context).edit().putInt("int3", value).apply();
    }

    public static void saveIntConfigFourth(Context context, int value) {
        prefs(context).edit().putInt("int4", value).apply();
    }

    public static void onAccountUpdated(Context context) {
        prefs(context).edit().clear().apply();
    }
}
