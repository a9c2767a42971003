/*
 * Carries the index of the main-screen tab to show, or the tab just shown.
 */
package com.yf.smart.weloopx.event;

/**
 * Asks the main screen to show the tab at the given position; also posted whenever the tab changes.
 */
public class MainTabSelectEvent {
    private final int mainTabPosition;

    public MainTabSelectEvent(int mainTabPosition) {
        this.mainTabPosition = mainTabPosition;
    }

    public int getMainTabPosition() {
        return mainTabPosition;
    }
}
