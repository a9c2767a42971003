package com.yf.lib.sport.core;

/**
 * Set-up of the sport library: the server it reads records from.
 */
public final class SportInitializer {
    private static volatile String serverUrl = "";

    private SportInitializer() {
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }
}
