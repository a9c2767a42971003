/*
 * A Serializable bean with direct getters and setters. SportDataEntity carries a list of them
 * through Gson by field name, so renaming a field changes the stored JSON. SportDetailParser hands
 * that list to the detail as it comes.
 */
package com.yf.lib.sport.entities.daily;

import java.io.Serializable;

/**
 * One set of an anaerobic training: its group, the action (0..999), when it started and ended
 * (epoch seconds), the rest at its end and the highest heart rate in it.
 */
public class AnaerobicEntity implements Serializable {
    /**
     * Kept fixed so serialized copies stay readable while the fields change compatibly.
     */
    private static final long serialVersionUID = 1L;

    private int groupIndex;
    /**
     * Stored without checking the range given above.
     */
    private int actionType;
    private long startTimeStampInSecond;
    private long endTimeStampInSecond;
    /**
     * A separate count, not the gap between start and end; nothing here checks that end follows
     * start.
     */
    private int restTimeInSecond;
    private int maxHeartRate;

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public long getStartTimeStampInSecond() {
        return startTimeStampInSecond;
    }

    public void setStartTimeStampInSecond(long startTimeStampInSecond) {
        this.startTimeStampInSecond = startTimeStampInSecond;
    }

    public long getEndTimeStampInSecond() {
        return endTimeStampInSecond;
    }

    public void setEndTimeStampInSecond(long endTimeStampInSecond) {
        this.endTimeStampInSecond = endTimeStampInSecond;
    }

    public int getRestTimeInSecond() {
        return restTimeInSecond;
    }

    public void setRestTimeInSecond(int restTimeInSecond) {
        this.restTimeInSecond = restTimeInSecond;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }
}
