/*
 * Writes the last user name and the MD5 hex of the password into the private "session" preferences
 * file.
 */
package com.yf.smart.weloopx.data;

import android.content.Context;

import com.yf.smart.weloopx.core.security.HashUtils;

/**
 * Keeps who signed in last: the user name and a hash of the password (never the password itself).
 */
public final class SessionStore {

    private static final String PREFERENCES = "session";

    private SessionStore() {
    }

    public static void save(Context context, String username, String password) {
        // apply writes in the background, and a null password is hashed as an empty text.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("username", username)
                .putString("password_hash", HashUtils.hash(password == null ? "" : password))
                .apply();
    }
}
