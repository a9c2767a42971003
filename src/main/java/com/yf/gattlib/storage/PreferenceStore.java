/*
 * Wraps one SharedPreferences with typed getters and one-line setters. Every write commits its own
 * editor with apply(), which updates memory at once and writes to disk later. The putString and
 * putLong names just forward to the matching put overload.
 */
package com.yf.gattlib.storage;

import android.content.SharedPreferences;

/**
 * Typed reads and immediate writes over one SharedPreferences file.
 */
public class PreferenceStore {
    private final SharedPreferences preferences;

    public PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    public void put(String key, String value) {
        // apply() returns before the disk write, so a read right afterwards already sees the
        // value.
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * An int passed to put picks this overload through widening and is stored as a long, so read
     * such values with getLong or store them with putInt.
     */
    public void put(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    /**
     * The only way to store a value that getInt can read back.
     */
    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
