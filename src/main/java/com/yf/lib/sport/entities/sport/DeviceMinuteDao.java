/*
 * Holds the context and user id given at construction in final fields; neither is checked for
 * null.
 */
package com.yf.lib.sport.entities.sport;

import android.content.Context;

/**
 * Per-user access to the watch's minute data; the sport model builds one for each user.
 */
public class DeviceMinuteDao {
    private final Context context;
    private final String userId;

    public DeviceMinuteDao(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }
}
