/*
 * Keeps a single shared instance whose context is null until init runs; refresh does nothing.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;

/**
 * The sleep data model. Sleep records themselves are kept by StatisticsModel; this one only holds the app context.
 */
public class SleepModel {
    private static final SleepModel INSTANCE = new SleepModel();

    private Context context;

    public static SleepModel getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    /** Called when the main screen comes back; sleep statistics are read fresh from StatisticsModel, so nothing is held to reload. */
    public void refresh() {
    }
}
