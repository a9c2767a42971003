/*
 * Writes each form entry under its own fixed key in one private SharedPreferences file, one apply
 * per call, and wipes the whole file when told the account was updated. apply updates the
 * in-memory copy at once and writes to disk later, so a read right after a save sees the new
 * value. Anything that reads these entries must use the same key strings.
 */
package com.yf.smart.weloopx.module.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the account form's entries (nickname, sex, birthday, stature, weight, step goal) while they
 * are being uploaded; they are dropped once the server has taken the account.
 */
public final class LoginConfigHelper {
    private static final String FILE = "login_config";

    /**
     * Only static helpers; the class is never instantiated.
     */
    private LoginConfigHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void saveNickname(Context context, String nickname) {
        prefs(context).edit().putString("string1", nickname).apply();
    }

    public static void saveSex(Context context, int sex) {
        prefs(context).edit().putInt("int1", sex).apply();
    }

    public static void saveBirthday(Context context, String birthday) {
        prefs(context).edit().putString("string2", birthday).apply();
    }

    public static void saveStature(Context context, int stature) {
        prefs(context).edit().putInt("int2", stature).apply();
    }

    public static void saveWeight(Context context, int weight) {
        prefs(context).edit().putInt("int3", weight).apply();
    }

    public static void saveStepGoal(Context context, int stepGoal) {
        prefs(context).edit().putInt("int4", stepGoal).apply();
    }

    public static void onAccountUpdated(Context context) {
        // clear drops every key in the file, not just the ones the save methods write.
        prefs(context).edit().clear().apply();
    }
}
