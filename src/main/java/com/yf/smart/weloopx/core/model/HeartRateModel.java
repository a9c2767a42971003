/*
 * Keeps a single shared instance whose only state is the context given to init; the context stays
 * null until init runs.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;

/**
 * The heart-rate model; the day samples themselves are kept by CameraSettings. It holds the app context.
 */
public class HeartRateModel {
    private static final HeartRateModel INSTANCE = new HeartRateModel();

    private Context context;

    public static HeartRateModel getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }
}
