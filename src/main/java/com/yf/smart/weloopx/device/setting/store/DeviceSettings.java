/*
 * One shared instance holding a Context; init replaces it, and it is null until init runs.
 */
package com.yf.smart.weloopx.device.setting.store;

import android.content.Context;

/**
 * The store of the watch's settings; it holds the app context the settings are kept with.
 */
public class DeviceSettings {
    private static final DeviceSettings INSTANCE = new DeviceSettings();

    private Context context;

    public static DeviceSettings getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }
}
