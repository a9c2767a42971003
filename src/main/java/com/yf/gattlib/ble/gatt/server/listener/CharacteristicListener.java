/*
 * Links a change of characteristic value to the Bluetooth notification. It is registered with a
 * GattServerHandler, and the handler calls it from sendMessage once the new value is set.
 */
package com.yf.gattlib.ble.gatt.server.listener;

import com.yf.gattlib.ble.gatt.GattListener;
import com.yf.gattlib.gatt.server.GattServerConstants;
import com.yf.gattlib.gatt.server.GattServerHandler;

/**
 * Passes a change of the message characteristic on to the connected devices.
 */
public class CharacteristicListener implements GattListener {
    private final GattServerHandler handler;

    public CharacteristicListener(GattServerHandler handler) {
        this.handler = handler;
    }

    @Override
    public void notifyChanged() {
        // The handler looks up the characteristic again by its UUID and pushes it to every
        // connected device.
        handler.notifyCharacteristicChanged(GattServerConstants.Uuids.CHARACTERISTIC_UUID);
    }
}
