/*
 * Wraps one CountDownTimer and keeps a counting flag that start sets and that cancel or the end of
 * the run clears, so a page can tell whether a countdown is running.
 */
package com.yf.smart.weloopx.module.login.contract;

import android.os.CountDownTimer;

/**
 * The resend countdown of the code pages: reports the seconds left to its view on each tick and
 * 0 at the end. cancel ends it without the final 0.
 */
public class CountDownHelper {

    /** 60 s in steps of 1 s. */
    public static final int TOTAL_MILLIS = 60 * 1000;
    public static final int INTERVAL_MILLIS = 1000;

    private final CountDownTimer timer;
    private boolean counting;

    public CountDownHelper(final CountDownView view, long totalMillis, long intervalMillis) {
        timer = new CountDownTimer(totalMillis, intervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 59001 ms left shows 60 and 58999 ms shows 59.
                view.onCountDown((int) ((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                // Cleared before the final 0 is reported, so isCounting is already false inside
                // that call.
                counting = false;
                view.onCountDown(0);
            }
        };
    }

    public void start() {
        counting = true;
        timer.start();
    }

    public void cancel() {
        counting = false;
        timer.cancel();
    }

    public boolean isCounting() {
        return counting;
    }
}
