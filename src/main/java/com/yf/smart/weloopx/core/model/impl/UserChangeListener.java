/*
 * UserDataModelImpl posts this on the main thread, after the new key is already stored.
 */
package com.yf.smart.weloopx.core.model.impl;

/**
 * Told by UserDataModel when the signed-in user (its user key) changes, with the previous key.
 */
public interface UserChangeListener {
    void onUserChanged(String oldUserId);
}
