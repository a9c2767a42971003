/*
 * Carries raw bytes for a command; NotificationSender fills it with its notification block.
 */
package com.yf.lib.bluetooth.api.param;

/**
 * A command parameter that is a ready-made byte block.
 */
public class YfBtParamBytes {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
