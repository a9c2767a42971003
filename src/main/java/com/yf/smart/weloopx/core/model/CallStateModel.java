/*
 * Keeps, in one shared instance, the call state last set and the key of the bound session's user.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;

/**
 * The phone's call state as the call receiver reports it (1 ringing or in a call, 0 idle), for the signed-in user.
 */
public class CallStateModel {
    private static final CallStateModel INSTANCE = new CallStateModel();

    private Context context;

    private String userKey;
    /**
     * Volatile, so a state written on the receiver's thread is seen by other threads.
     */
    private volatile int callState;

    public static CallStateModel getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    /** Binds the model to the signed-in user (its user key; null when signed out). */
    public void bindUserData(UserDataModel session) {
        // Only the key is copied, so a new sign-in needs another bindUserData call.
        userKey = session.getRefreshToken();
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }
}
