/*
 * Forwards receiver registration to the in-process LocalBroadcastManager of the context that
 * DeviceManager holds. The manager is looked up on every call, so DeviceManager.init must have run
 * before any registration.
 */
package com.yf.gattlib.util;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.yf.gattlib.core.DeviceManager;

/**
 * In-process broadcasts over the support LocalBroadcastManager of the app context.
 */
public class LocalBroadcaster {
    private static final LocalBroadcaster INSTANCE = new LocalBroadcaster();

    public static LocalBroadcaster getInstance() {
        return INSTANCE;
    }

    private LocalBroadcastManager manager() {
        // Looked up on each call and not kept, so the lookup always uses whatever context
        // DeviceManager holds at that moment.
        return LocalBroadcastManager.getInstance(DeviceManager.getInstance().getContext());
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager().registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager().unregisterReceiver(receiver);
    }
}
