/*
 * Built by SportDetailParser's split builder and read-only afterwards; the pace is derived from
 * the two stored values on each call.
 */
package com.yf.lib.sport.entities.sport;

import java.io.Serializable;

/**
 * One kilometre split of a record: its number (from 1), its distance (1000 m, less for the last
 * one) and the seconds it took.
 */
public class PaceCircleEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private int index;
    private int distanceInMeter;
    private int durationInSecond;

    public PaceCircleEntity(int index, int distanceInMeter, int durationInSecond) {
        this.index = index;
        this.distanceInMeter = distanceInMeter;
        this.durationInSecond = durationInSecond;
    }

    public int getIndex() {
        return index;
    }

    public int getDistanceInMeter() {
        return distanceInMeter;
    }

    public int getDurationInSecond() {
        return durationInSecond;
    }

    /**
     * Seconds per kilometre over this split.
     */
    public int getPaceInSecond() {
        // Integer division, truncating: 200 m in 50 s gives 50 × 1000 / 200 = 250, and a 1000 m
        // split returns its duration. Zero distance gives 0 rather than dividing.
        return distanceInMeter <= 0 ? 0 : durationInSecond * 1000 / distanceInMeter;
    }
}
