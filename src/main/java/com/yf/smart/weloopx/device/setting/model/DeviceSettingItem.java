/*
 * Serves two uses: a plain on/off value from DeviceSettingManager, and a grid entry naming a
 * Feature with its drawable and string resources.
 */
package com.yf.smart.weloopx.device.setting.model;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

/**
 * One watch setting: whether it is on; as an entry of the device tab's grid, also the feature it
 * opens, with its icon and title.
 */
public class DeviceSettingItem {

    /**
     * The features the device tab's grid offers.
     */
    public enum Feature {
        /**
         * The constant names are used as they stand; renaming one changes what name() returns.
         */
        camera, basicSettings, moreProduct, watchface, firmwareUpgrade, incomingCallIdentify,
        messagePush, myCard, antiDisturb, scheduleRemind, alarm, diagnosis
    }

    private final boolean enabled;
    private Feature feature;
    @DrawableRes
    private int iconRes;
    @StringRes
    private int titleRes;

    /**
     * Used for a plain setting, where feature stays null and both resources are 0.
     */
    public DeviceSettingItem(boolean enabled) {
        this.enabled = enabled;
    }

    public DeviceSettingItem(Feature feature, @DrawableRes int iconRes, @StringRes int titleRes) {
        // Grid entries are always enabled.
        this(true);
        this.feature = feature;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Feature getFeature() {
        return feature;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
