/*
 * A mutable bean for one day's steps and goal; isValid tells a real record from a missing or blank
 * one by its day.
 */
package com.yf.smart.weloopx.core.model.entity.device;

/**
 * One day's step count and step goal; happenDate is the start of the day in seconds.
 */
public class DailyGainEntity {
    private long happenDate;
    private int stepCount;
    private int goal;

    /** A record counts when it exists and names its day. */
    public static boolean isValid(DailyGainEntity entity) {
        // A fresh entity has happenDate 0 and is rejected until a day is set. Counts are not
        // checked, so a day with 0 steps is still valid.
        return entity != null && entity.happenDate > 0;
    }

    public long getHappenDate() {
        return happenDate;
    }

    public void setHappenDate(long happenDate) {
        this.happenDate = happenDate;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }
}
