/*
 * A mutable bean for one mode's totals, shared by the career cards and the record list's month
 * headers. It is Serializable with a fixed version, so it can travel inside SportItemEntity.
 */
package com.yf.smart.weloopx.core.model.entity.sport;

import java.io.Serializable;

/**
 * The totals of one sport mode: a career card of the sport tab (an item of the career answer) or
 * the month header of the record list. Distance in metres, time in seconds, average pace in
 * seconds per km; -1 marks the placeholder card that has no data yet.
 */
public class SportStatisticEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mode;
    private int count;
    /**
     * A long, while time is an int of seconds.
     */
    private long distance;
    private int time;
    /**
     * Seconds per km, so a pace of 5 minutes 30 seconds is 330.
     */
    private int speedAverageInKm;
    private int groupCount;
    /**
     * Seconds, not milliseconds, as its name says.
     */
    private long startTimeStampInSecond;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getSpeedAverageInKm() {
        return speedAverageInKm;
    }

    public void setSpeedAverageInKm(int speedAverageInKm) {
        this.speedAverageInKm = speedAverageInKm;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public long getStartTimeStampInSecond() {
        return startTimeStampInSecond;
    }

    public void setStartTimeStampInSecond(long startTimeStampInSecond) {
        this.startTimeStampInSecond = startTimeStampInSecond;
    }
}
