/*
 * Keeps a single shared instance whose only state is the context given to init; the context is
 * null until init runs.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;

/**
 * The data-sync model; syncing itself is done by the sync tasks. It holds the app context.
 */
public class DataSyncModel {
    private static final DataSyncModel INSTANCE = new DataSyncModel();

    private Context context;

    public static DataSyncModel getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }
}
