/*
 * A singleton that keeps the application context and one private preferences file named
 * "gattlib_device", wrapped in a PreferenceStore. Other parts of the library reach both through
 * getInstance(), so init must run first. Until then, getContext() and getPreferences() return null
 * and getSharedPreferences() throws NullPointerException.
 */
package com.yf.gattlib.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.yf.gattlib.storage.PreferenceStore;

/**
 * Holds the application context and the device library's one preferences file.
 * The Application calls init before anything reads them.
 */
public class DeviceManager {
    private static final String PREFERENCES_NAME = "gattlib_device";
    private static final DeviceManager INSTANCE = new DeviceManager();

    private Context context;
    private PreferenceStore preferences;

    private DeviceManager() {
    }

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Calling it again replaces both fields with ones built from the new context's application
     * context.
     */
    public synchronized void init(Context context) {
        // Keeping the application context avoids holding on to a short-lived activity or service.
        this.context = context.getApplicationContext();
        this.preferences = new PreferenceStore(
                this.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE));
    }

    public Context getContext() {
        return context;
    }

    public PreferenceStore getPreferences() {
        return preferences;
    }

    public SharedPreferences getSharedPreferences() {
        return preferences.getSharedPreferences();
    }
}
