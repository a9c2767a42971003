/*
 * The end states that BtCommandCallback.onComplete reports.
 */
package com.yf.lib.bluetooth.api;

/**
 * How a command stopped.
 */
public enum StopCode {
    success,
    notConnected,
    timeout,
    failed
}
