/*
 * Lets listeners registered with ConnectionManager hear each link state change.
 */
package com.yf.smart.weloopx.core.model.device;

/**
 * Told each time the watch link changes state.
 */
public interface ConnectionCallback {
    void onStateChanged(Object source, ConnectionState state);
}
