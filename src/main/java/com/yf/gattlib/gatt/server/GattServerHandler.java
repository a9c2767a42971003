/*
 * Wraps one BluetoothGattServer and the service given to it. The constructor adds the service and
 * records whether that worked. sendMessage stores a message in the message characteristic and
 * calls the listeners registered for that UUID. A listener such as CharacteristicListener then
 * calls notifyCharacteristicChanged, which pushes the value to every device connected to the GATT
 * server.
 */
package com.yf.gattlib.gatt.server;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.yf.gattlib.ble.gatt.GattListener;
import com.yf.gattlib.ble.gatt.GattServerStatus;
import com.yf.gattlib.core.DeviceManager;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Adds the service to the GATT server, writes messages into its characteristic, tells the listeners
 * of that characteristic and notifies the connected devices.
 */
public class GattServerHandler {
    private final BluetoothGattServer gattServer;
    private final BluetoothGattService service;
    /**
     * Listeners by characteristic UUID; there is no lock, so registration and sending are expected
     * on one thread.
     */
    private final Map<UUID, List<GattListener>> listeners = new HashMap<>();
    private final GattServerStatus status;

    public GattServerHandler(BluetoothGattServer gattServer, BluetoothGattService service) {
        this.gattServer = gattServer;
        this.service = service;
        // The status is decided once. A null server gives stopped without trying addService, and a
        // refused service also gives stopped.
        status = gattServer != null && gattServer.addService(service)
                ? GattServerStatus.started : GattServerStatus.stopped;
    }

    public GattServerStatus getStatus() {
        return status;
    }

    public void register(UUID uuid, GattListener listener) {
        List<GattListener> list = listeners.get(uuid);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(uuid, list);
        }
        // There is no duplicate check, so a listener registered twice is called twice for each
        // message.
        list.add(listener);
    }

    /**
     * Sets the message characteristic to the UTF-8 bytes of the message, then tells its listeners.
     */
    public void sendMessage(String message) {
        UUID uuid = GattServerConstants.Uuids.CHARACTERISTIC_UUID;
        // The value is set before the listeners run, so what they push is the new bytes; "hi"
        // becomes the two bytes 0x68 0x69.
        service.getCharacteristic(uuid).setValue(message.getBytes(Charset.forName("UTF-8")));
        List<GattListener> list = listeners.get(uuid);
        if (list != null) {
            for (GattListener listener : list) {
                listener.notifyChanged();
            }
        }
    }

    public void notifyCharacteristicChanged(UUID uuid) {
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
        Context context = DeviceManager.getInstance().getContext();
        // With no server, no such characteristic or no initialised context, nothing is sent and
        // nothing signals it.
        if (gattServer == null || characteristic == null || context == null) {
            return;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        for (BluetoothDevice device : manager.getConnectedDevices(BluetoothProfile.GATT_SERVER)) {
            // False asks for a notification rather than an indication, so the devices send no
            // confirmation.
            gattServer.notifyCharacteristicChanged(device, characteristic, false);
        }
    }
}
