/*
 * A listener for one named watch event; the data array has no fixed shape, and each event decides
 * what it carries.
 */
package com.yf.gattlib.core;

/**
 * Receives an event the watch raised, with its data.
 */
public interface DeviceDataListener {
    void onEvent(String cmd, Object... data);
}
