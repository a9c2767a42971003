/*
 * Static volatile fields, written by the setters and read through the getters from any thread
 * without a lock. Each write is seen at once, but init's three writes are separate and not one
 * atomic update.
 */
package com.yf.lib.sport.core;

import android.content.Context;

/**
 * Set-up of the sport library: the server it reads records from, and the app context and the
 * signed-in user (user key and access token) its stores and requests belong to.
 */
public final class SportInitializer {
    /**
     * Starts as an empty string rather than null before setServerUrl; the other fields stay null
     * until init.
     */
    private static volatile String serverUrl = "";
    private static volatile Context context;
    private static volatile String userKey;
    private static volatile String accessToken;

    private SportInitializer() {
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    /** Called at start and whenever the user changes. */
    public static void init(Context appContext, String refreshToken, String token) {
        context = appContext;
        userKey = refreshToken;
        accessToken = token;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static Context getContext() {
        return context;
    }

    public static String getUserKey() {
        return userKey;
    }

    public static String getAccessToken() {
        return accessToken;
    }
}
