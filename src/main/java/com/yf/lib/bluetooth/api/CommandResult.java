/*
 * Wraps a command's reply as an untyped object that the caller casts.
 */
package com.yf.lib.bluetooth.api;

/**
 * What the watch answered to a command; empty for commands that only send.
 */
public class CommandResult {
    private final Object data;

    public CommandResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
