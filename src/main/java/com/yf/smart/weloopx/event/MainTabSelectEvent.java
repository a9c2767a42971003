package com.yf.smart.weloopx.event;

/**
 * Asks the main screen to show the tab at the given position; also posted whenever the tab changes.
 */
public class MainTabSelectEvent {
    private final int mMainTabPositoin;

    public MainTabSelectEvent(int mainTabPosition) {
        this.mMainTabPositoin = mainTabPosition;
    }

    public int getmMainTabPositoin() {
        return mMainTabPositoin;
    }
}
