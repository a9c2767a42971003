/*
 * The fixed UUIDs of the phone-side GATT service. GattServiceBuilder builds the service with them,
 * and GattServerHandler and CharacteristicListener look up the characteristic by
 * CHARACTERISTIC_UUID.
 */
package com.yf.gattlib.gatt.server;

import java.util.UUID;

/**
 * The UUIDs of the phone-side GATT service.
 */
public class GattServerConstants {
    public static class Uuids {
        public static final UUID SERVICE_UUID = UUID.fromString("ade4b9aa-847f-4066-a99f-93a1316c7bff");
        public static final UUID CHARACTERISTIC_UUID = UUID.fromString("7048260a-ec9c-4f26-a5c7-101d5c5d8bb0");
        /** The standard client characteristic configuration descriptor, through which a device subscribes. */
        public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    }
}
