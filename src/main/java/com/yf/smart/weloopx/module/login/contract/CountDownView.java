/*
 * A single callback that CountDownHelper's timer drives.
 */
package com.yf.smart.weloopx.module.login.contract;

/**
 * Hears a CountDownHelper: the whole seconds left on each tick, 0 when the countdown ends.
 */
public interface CountDownView {

    void onCountDown(int secondsLeft);
}
