/*
 * Pairs a context with a user id, both fixed at construction, so one instance serves one user.
 */
package com.yf.smart.weloopx.core.model.storage.db.local.sport;

import android.content.Context;

/**
 * Per-user handle on the app's sport storage; the sport model builds one for each user.
 */
public class SportDbHelper {
    private final Context context;
    private final String userId;

    public SportDbHelper(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }
}
