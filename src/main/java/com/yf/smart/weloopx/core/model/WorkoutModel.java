/*
 * Holds, in one shared instance, the app context given by init and the key of the user whose
 * workouts it serves; bindUserData takes that key from the session's refresh token, so it is null
 * after sign-out.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;

/**
 * The workout model: the app context and the user the workouts belong to.
 */
public class WorkoutModel {
    private static final WorkoutModel INSTANCE = new WorkoutModel();

    private Context context;

    private String userKey;

    public static WorkoutModel getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    /** Binds the model to the signed-in user (its user key; null when signed out). */
    public void bindUserData(UserDataModel session) {
        userKey = session.getRefreshToken();
    }
}
