/*
 * Carries an int code beside the message: 1001 or 90002 from SourceDataDownloader, or the server's
 * result code.
 */
package com.yf.lib.util.net;

/**
 * A failed server request: the server's result code, or the transport error code.
 */
public class NetException extends Exception {
    private final int code;

    public NetException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
