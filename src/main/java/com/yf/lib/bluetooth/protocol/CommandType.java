/*
 * Lists the protocol commands; only sendUserInfo exists.
 */
package com.yf.lib.bluetooth.protocol;

/**
 * Protocol commands answered with a ResultStatus.
 */
public enum CommandType {
    sendUserInfo
}
