/*
 * A callback with no arguments; a listener has to fetch any data it needs itself.
 */
package com.yf.gattlib.ble.gatt;

/**
 * Told when the value of the characteristic it is registered for has changed.
 */
public interface GattListener {
    void notifyChanged();
}
