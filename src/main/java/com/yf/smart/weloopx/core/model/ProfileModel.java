/*
 * Keeps a single shared instance whose only state is the context given to init; the context is
 * null until init runs.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;

/**
 * The profile model; the profile itself is kept by UserDataModel. It holds the app context.
 */
public class ProfileModel {
    private static final ProfileModel INSTANCE = new ProfileModel();

    private Context context;

    public static ProfileModel getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }
}
