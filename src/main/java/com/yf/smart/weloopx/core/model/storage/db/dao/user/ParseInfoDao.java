/*
 * Keeps three strings in a per-user preferences file named "parse_info_" plus the user key: a
 * Base64 blob, a data text and the day of the last sync. Every getInstance call makes a new
 * object, but all objects for one key share the same file.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.yf.lib.util.TimeUtils;

/**
 * One user's parse data (the server's parse-info blob, the sport library's parse data) and the day
 * the user's standard rates were last synced from the server. Keyed by the user key; a null key is
 * the signed-out store.
 */
public class ParseInfoDao {

    private final SharedPreferences preferences;

    private ParseInfoDao(Context context, String userKey) {
        preferences = context.getSharedPreferences("parse_info_" + (userKey == null ? "" : userKey),
                Context.MODE_PRIVATE);
    }

    public static ParseInfoDao getInstance(Context context, String userKey) {
        return new ParseInfoDao(context, userKey);
    }

    public void save(byte[] data) {
        // NO_WRAP keeps the Base64 text on a single line, with no line breaks inserted.
        preferences.edit().putString("parseInfo", Base64.encodeToString(data, Base64.NO_WRAP)).commit();
    }

    public void saveData(String data) {
        preferences.edit().putString("data", data).commit();
    }

    public String getData() {
        return preferences.getString("data", null);
    }

    /** True once the standard rates were synced today. */
    public boolean isSynced() {
        // Compares today's text with the stored day. The result is false before any sync, and
        // turns false again at the first day change after setSynced.
        return TimeUtils.formatNow(TimeUtils.DATE_FORMAT).equals(preferences.getString("syncedDay", null));
    }

    public void setSynced() {
        preferences.edit().putString("syncedDay", TimeUtils.formatNow(TimeUtils.DATE_FORMAT)).commit();
    }
}
