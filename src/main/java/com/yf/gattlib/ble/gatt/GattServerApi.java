/*
 * The GATT server seen from outside: whether it started, the service it carries, and a way to wake
 * its listeners.
 */
package com.yf.gattlib.ble.gatt;

import android.bluetooth.BluetoothGattService;

/**
 * The phone-side GATT server: its state, its service and the listeners of its characteristics.
 */
public interface GattServerApi {
    GattServerStatus getStatus();

    BluetoothGattService getService();

    void notifyListeners();
}
