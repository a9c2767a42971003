/*
 * Carries whether the weather sync switch is now on.
 */
package com.yf.smart.weloopx.event;

/**
 * The "weather to the watch" switch was turned on or off.
 */
public class SyncWeatherSwitchEvent {
    private final boolean open;

    public SyncWeatherSwitchEvent(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }
}
