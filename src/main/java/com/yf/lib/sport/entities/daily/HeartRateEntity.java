/*
 * A Serializable pair. SportDetailParser sorts heart rates by happenDate, ascending, and the
 * no-argument constructor leaves both fields 0 for Gson or the setters to fill.
 */
package com.yf.lib.sport.entities.daily;

import java.io.Serializable;

/**
 * One heart-rate sample: when it was taken (epoch seconds) and the beats per minute.
 */
public class HeartRateEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private long happenDate;
    private int times;

    public HeartRateEntity() {
    }

    /**
     * Sets both values at once, time first and then rate.
     */
    public HeartRateEntity(long happenDate, int times) {
        this.happenDate = happenDate;
        this.times = times;
    }

    public long getHappenDate() {
        return happenDate;
    }

    public void setHappenDate(long happenDate) {
        this.happenDate = happenDate;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }
}
