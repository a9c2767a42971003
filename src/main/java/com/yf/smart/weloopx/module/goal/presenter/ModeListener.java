/*
 * Called with the new mode number after ModeSwitcher advances it.
 */
package com.yf.smart.weloopx.module.goal.presenter;

public interface ModeListener {

    void onModeChanged(int mode);
}
