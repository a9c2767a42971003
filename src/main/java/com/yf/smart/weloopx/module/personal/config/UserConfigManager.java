/*
 * Every caller gets the same UserConfigs instance, created once when the class loads, whatever
 * context is passed.
 */
package com.yf.smart.weloopx.module.personal.config;

import android.content.Context;

/** Hands out the one set of account-form value tables. */
public final class UserConfigManager {
    private static final UserConfigs CONFIGS = new UserConfigs();

    private UserConfigManager() {
    }

    public static UserConfigs getInstance(Context context) {
        return CONFIGS;
    }
}
