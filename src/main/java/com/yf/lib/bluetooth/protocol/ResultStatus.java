/*
 * Separates success from a timeout, a missing connection and any other error.
 */
package com.yf.lib.bluetooth.protocol;

/**
 * The outcome of a protocol command.
 */
public enum ResultStatus {
    success,
    errorTimeout,
    errorNotConnected,
    error
}
