/*
 * Wraps the private "account" preferences file with one getter and one setter per setting. Every
 * setter commits on the calling thread before it returns, so a getter called right after sees the
 * new value. Absent ints read as 0 and absent strings as null, so a fresh install reports login
 * type 0 and has no user id or token.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide account settings, one key/value file: the access token and login type of the signed-in
 * account, and the settings ConfigModel keeps (goals, units, formats, user id, message read time).
 */
public class AccountDao {
    private static final String FILE = "account";

    private final SharedPreferences preferences;

    public AccountDao(Context context) {
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** A null token clears it. */
    public void saveAccessToken(String accessToken) {
        if (accessToken == null) {
            // Removing the key makes getAccessToken return its null default again.
            preferences.edit().remove("accessToken").commit();
        } else {
            preferences.edit().putString("accessToken", accessToken).commit();
        }
    }

    public String getAccessToken() {
        return preferences.getString("accessToken", null);
    }

    /** 0 phone, 1 third-party type "2", 2 third-party type "3". */
    public void saveLoginType(int loginType) {
        putInt("loginType", loginType);
    }

    public int getLoginType() {
        // When nothing was ever saved this reads 0, the phone login.
        return preferences.getInt("loginType", 0);
    }

    public int getStepGoal() {
        return preferences.getInt("stepGoal", 0);
    }

    public void setStepGoal(int stepGoal) {
        putInt("stepGoal", stepGoal);
    }

    public int getSleepGoal() {
        return preferences.getInt("sleepGoal", 0);
    }

    public int getLanguageType() {
        return preferences.getInt("languageType", 0);
    }

    public void setLanguageType(int languageType) {
        putInt("languageType", languageType);
    }

    public void setHeartRateMode(int heartRateMode) {
        putInt("heartRateMode", heartRateMode);
    }

    public int getSyncFlag() {
        return preferences.getInt("syncFlag", 0);
    }

    public int getTimeFormat() {
        return preferences.getInt("timeFormat", 0);
    }

    public void setTimeFormat(int timeFormat) {
        putInt("timeFormat", timeFormat);
    }

    public int getAltitudeMode() {
        return preferences.getInt("altitudeMode", 0);
    }

    public void setAltitudeMode(int altitudeMode) {
        putInt("altitudeMode", altitudeMode);
    }

    public int getWeightUnit() {
        return preferences.getInt("weightUnit", 0);
    }

    public void setWeightUnit(int weightUnit) {
        putInt("weightUnit", weightUnit);
    }

    public String getUserId() {
        return preferences.getString("userId", null);
    }

    public void setUserId(String userId) {
        preferences.edit().putString("userId", userId).commit();
    }

    public String getUserMessageUpdateTime() {
        return preferences.getString("userMessageUpdateTime", null);
    }

    public void setUserMessageUpdateTime(String time) {
        // The time is kept as the text the caller gives; nothing here parses it.
        preferences.edit().putString("userMessageUpdateTime", time).commit();
    }

    /**
     * commit writes to disk synchronously and its boolean result is ignored. Each setter is a
     * separate write, so several settings changed together cost several writes.
     */
    private void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }
}
