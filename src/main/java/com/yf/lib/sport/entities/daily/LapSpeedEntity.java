/*
 * A Serializable bean with direct getters and setters. It sits in SportDataEntity's laps list,
 * whose Gson JSON uses these field names, and SportDetailParser hands it to the detail as it
 * comes.
 */
package com.yf.lib.sport.entities.daily;

import java.io.Serializable;

/**
 * One swimming lap: when it ended (epoch seconds), how long it took and the strokes in it.
 */
public class LapSpeedEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Marks the lap's end, so the lap started at this value minus durationInSecond.
     */
    private long recordUtcInSecond;
    private int durationInSecond;
    private int shakeCount;

    public long getRecordUtcInSecond() {
        return recordUtcInSecond;
    }

    public void setRecordUtcInSecond(long recordUtcInSecond) {
        this.recordUtcInSecond = recordUtcInSecond;
    }

    public int getDurationInSecond() {
        return durationInSecond;
    }

    public void setDurationInSecond(int durationInSecond) {
        this.durationInSecond = durationInSecond;
    }

    public int getShakeCount() {
        return shakeCount;
    }

    public void setShakeCount(int shakeCount) {
        this.shakeCount = shakeCount;
    }
}
