/*
 * A single shared instance that reads and writes boolean settings through DeviceManager's
 * preferences, one per DeviceSettingKey.
 */
package com.yf.smart.weloopx.device.setting.model;

import com.yf.gattlib.core.DeviceManager;

/**
 * Reads and sets the watch settings in the device preferences, the one place they are kept.
 */
public class DeviceSettingManager {
    private static final DeviceSettingManager INSTANCE = new DeviceSettingManager();

    public static DeviceSettingManager getInstance() {
        return INSTANCE;
    }

    public DeviceSettingItem getItem(DeviceSettingKey key) {
        // Falls back to the key's default when nothing was stored. Each call makes a new item, so
        // an item already held does not follow later setEnabled calls.
        boolean enabled = DeviceManager.getInstance().getPreferences().getBoolean(key.getPreferenceKey(), key.isEnabledByDefault());
        return new DeviceSettingItem(enabled);
    }

    public void setEnabled(DeviceSettingKey key, boolean enabled) {
        DeviceManager.getInstance().getPreferences().put(key.getPreferenceKey(), enabled);
    }

    public boolean isAutoSyncEnabled() {
        return getItem(DeviceSettingKey.autoSync).isEnabled();
    }
}
