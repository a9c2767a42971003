/*
 * Holds one Gson instance with default settings, created once when the class loads, for every
 * caller to share.
 */
package com.yf.smart.weloopx.core.utils;

import com.google.gson.Gson;

/**
 * The app's one Gson instance (thread-safe, so it is shared).
 */
public final class GsonProvider {
    private static final Gson GSON = new Gson();

    private GsonProvider() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
