/*
 * Holds one sample as plain values. Distance and step count are totals since the record began, so
 * the distance covered between two samples is the later distance minus the earlier one. Only the
 * distance can be changed after construction; the other fields come from the constructor, or stay
 * 0 with the no-argument one.
 */
package com.yf.lib.sport.entities.sport;

import java.io.Serializable;

/**
 * One periodic sample of a record as the watch stores it: the time (epoch seconds), the distance
 * and steps counted since the start, and the altitude in metres.
 */
public class SportSampleEntity implements Serializable {
    /**
     * Fixed version for Java serialization; changing the fields without changing it can break
     * reading of stored samples.
     */
    private static final long serialVersionUID = 1L;

    private long timestampInSecond;
    private int distanceInMeter;
    private int stepCount;
    private float altitude;

    public SportSampleEntity() {
    }

    public SportSampleEntity(long timestampInSecond, int distanceInMeter, int stepCount, float altitude) {
        this.timestampInSecond = timestampInSecond;
        this.distanceInMeter = distanceInMeter;
        this.stepCount = stepCount;
        this.altitude = altitude;
    }

    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    public int getDistanceInMeter() {
        return distanceInMeter;
    }

    public void setDistanceInMeter(int distanceInMeter) {
        this.distanceInMeter = distanceInMeter;
    }

    public int getStepCount() {
        return stepCount;
    }

    public float getAltitude() {
        return altitude;
    }
}
