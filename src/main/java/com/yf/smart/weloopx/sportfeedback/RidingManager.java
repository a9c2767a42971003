/*
 * Lazily creates its single instance, a RidingManagerImpl on the application context, under the
 * class lock; callers use only the three abstract methods. onRiding and onEndRiding each return
 * the RidingContext to reply with.
 */
package com.yf.smart.weloopx.sportfeedback;

import android.content.Context;

import com.yf.lib.bluetooth.protocol.data.RidingData;

/**
 * Answers the watch's riding messages with the phone's side of the ride (GPS state, distance);
 * one instance for the app.
 */
public abstract class RidingManager {
    private static RidingManager instance;

    public static synchronized RidingManager getInstance(Context context) {
        if (instance == null) {
            instance = new RidingManagerImpl(context.getApplicationContext());
        }
        return instance;
    }

    public abstract void stop();

    public abstract RidingContext onRiding(RidingData ridingData);

    public abstract RidingContext onEndRiding(RidingData ridingData);
}
