/*
 * Pairs each watch setting with the preference key it is stored under and the value read when
 * nothing is stored.
 */
package com.yf.smart.weloopx.device.setting.model;

/**
 * The watch settings the phone keeps, each under its preference key with its default.
 */
public enum DeviceSettingKey {
    /**
     * The key text is what is kept on disk, so changing it makes saved values read as the default
     * again.
     */
    runningTrack("KEY_TRAJECTORY_SWITCH", true),
    autoSync("KEY_AUTO_SYNC_SWITCH", true);

    private final String preferenceKey;
    private final boolean enabledByDefault;

    DeviceSettingKey(String preferenceKey, boolean enabledByDefault) {
        this.preferenceKey = preferenceKey;
        this.enabledByDefault = enabledByDefault;
    }

    public String getPreferenceKey() {
        return preferenceKey;
    }

    public boolean isEnabledByDefault() {
        return enabledByDefault;
    }
}
