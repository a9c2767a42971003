/*
 * Builds the service in GattServerConstants: one primary service holding one characteristic.
 * Devices can read it and get notified of it, and its client configuration descriptor lets them
 * switch those notifications on.
 */
package com.yf.gattlib.gatt.server;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

/**
 * Builds the phone-side service: one readable, notifying message characteristic.
 */
public class GattServiceBuilder {

    public BluetoothGattService build() {
        BluetoothGattService service = new BluetoothGattService(GattServerConstants.Uuids.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // There is no write property or permission, so devices can only read the value and receive
        // notifications.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                GattServerConstants.Uuids.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        // The descriptor is writable because a device turns notifications on by writing to it.
        characteristic.addDescriptor(new BluetoothGattDescriptor(GattServerConstants.Uuids.CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        return service;
    }
}
