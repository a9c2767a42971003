/*
 * Lists the link states; isConnected treats both connected and protocolInstalled as connected.
 */
package com.yf.smart.weloopx.core.model.device;

/**
 * The state of the link to the watch; protocolInstalled means connected and bound, ready for
 * commands.
 */
public enum ConnectionState {
    disconnected,
    connecting,
    connected,
    protocolInstalled;

    public boolean isConnected() {
        return this == connected || this == protocolInstalled;
    }
}
