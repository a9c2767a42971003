/*
 * The two states of a GATT server, fixed when the server's handler is built.
 */
package com.yf.gattlib.ble.gatt;

/**
 * Whether the GATT server took the service: started once it did, stopped when there is no server
 * or it refused the service.
 */
public enum GattServerStatus {
    started,
    stopped
}
