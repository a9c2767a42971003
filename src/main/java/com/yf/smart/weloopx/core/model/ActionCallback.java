/*
 * Subclasses implement onSuccess and onError; onFailure forwards to onError unless it is
 * overridden.
 */
package com.yf.smart.weloopx.core.model;

/**
 * Callback of a model call that yields no value. onFailure is another name for onError.
 */
public abstract class ActionCallback {

    public abstract void onSuccess();

    public abstract void onError(int errCode, String message);

    public void onFailure(int errCode, String message) {
        onError(errCode, message);
    }
}
