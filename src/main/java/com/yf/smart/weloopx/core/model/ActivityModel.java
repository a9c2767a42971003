/*
 * Keeps a single shared instance whose only state is the context given to init; the context is
 * null until init runs.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;

/**
 * The activity model; it holds the app context.
 */
public class ActivityModel {
    private static final ActivityModel INSTANCE = new ActivityModel();

    private Context context;

    public static ActivityModel getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }
}
