/*
 * Builds the GATT service and wraps the given server and that service in a GattServerHandler, then
 * registers a CharacteristicListener for the characteristic UUID. Status and message sending are
 * delegated to the handler. Each registration goes both to the handler, keyed by UUID, and to a
 * local list, so notifyListeners can call notifyChanged on every listener registered through this
 * class.
 */
package com.yf.gattlib.gatt.server;

import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.yf.gattlib.ble.gatt.GattListener;
import com.yf.gattlib.ble.gatt.GattServerApi;
import com.yf.gattlib.ble.gatt.GattServerStatus;
import com.yf.gattlib.ble.gatt.server.listener.CharacteristicListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Ble . Gatt 服务端.
 */

public class GattServer implements GattServerApi{
    private BluetoothGattServer gattServer;

    private BluetoothGattService service;

    private GattServerHandler handler;

    /**
     * Kept here because notifyListeners walks this list; the handler gets the same listener keyed
     * by UUID. The list takes duplicates, so a listener registered twice is notified twice.
     */
    private List<GattListener> listeners = new ArrayList<>();

    public GattServer(Context context,BluetoothGattServer gattServer) {
        this.gattServer = gattServer;
        service = new GattServiceBuilder().build();
        handler = new GattServerHandler(gattServer, service);
        // Must run after the handler is assigned, because register calls handler.register; moving
        // it above the handler line would throw a NullPointerException.
        register(GattServerConstants.Uuids.CHARACTERISTIC_UUID, new CharacteristicListener(handler));
    }

    /**
     * 发送消息
     */
    public void sendMessage(String message){
        if (handler!=null){
            handler.sendMessage(message);
        }
    }

    @Override
    public GattServerStatus getStatus() {
        return handler.getStatus();
    }

    @Override
    public BluetoothGattService getService() {
        return service;
    }

    /**
     * 指定的uuid的特征,注册对应的监听
     */
    public void register(UUID uuid, GattListener listener) {
        // The local list is updated before the handler, so a listener reaches notifyListeners even
        // if handler.register throws.
        listeners.add(listener);
        handler.register(uuid, listener);
    }

    /**
     * 通知所有已注册的监听
     */
    @Override
    public void notifyListeners(){
        for (GattListener listener : listeners) {
            listener.notifyChanged();
        }
    }

}
