/*
 * Carries one int request code, fixed at construction and read back through getmEvent.
 */
package com.yf.smart.weloopx.event;

/**
 * A request to the location service: 1 refreshes the weather, 2 registers the screen receiver again.
 */
public class RequestLocationEvent {
    private final int mEvent;

    public RequestLocationEvent(int event) {
        this.mEvent = event;
    }

    public int getmEvent() {
        return mEvent;
    }
}
