/*
 * The watch's reply as an untyped object, read with getData and cast by the caller.
 */
package com.yf.lib.bluetooth.protocol;

/**
 * The watch's answer to a protocol command.
 */
public class ResponseData {
    private final Object data;

    public ResponseData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
