/*
 * Receives a protocol command's result: a status, plus the watch's reply when there is one.
 */
package com.yf.lib.bluetooth.protocol;

/**
 * Receives the outcome of a protocol command.
 */
public interface CommandCallback {
    void onResult(ResultStatus status, ResponseData response);
}
