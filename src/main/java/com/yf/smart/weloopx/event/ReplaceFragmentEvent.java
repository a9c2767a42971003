/*
 * Carries the tag naming the fragment the device tab should show.
 */
package com.yf.smart.weloopx.event;

/**
 * A key pressed on the device tab: the device tab replaces the fragment it shows.
 */
public class ReplaceFragmentEvent {
    private final String tag;

    public ReplaceFragmentEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
