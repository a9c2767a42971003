/*
 * Carries one sport record as the server sends it, with plain getters. It implements Serializable
 * so it can go through Java serialization, as CacheManager.put requires.
 */
package com.yf.smart.weloopx.core.model.net.result;

import com.yf.lib.sport.entities.daily.ActivityEntity;

import java.io.Serializable;

/**
 * One record in the answer of count!getLabelsByMode.do, as the server stores it (times in epoch
 * seconds, distance in metres); ActivityConverter turns it into an ActivityEntity.
 */
public class LabelByModelItem implements Serializable {
    private String uuid;
    private int mode;
    private long startTimeInSecond;
    private long endTimeInSecond;
    /**
     * Stored apart from the start and end times; nothing here checks that it equals their
     * difference.
     */
    private int durationInSecond;
    private int distanceInMeter;
    /**
     * Typed as ActivityEntity.Extension, so a non-null value must itself be Serializable for this
     * record to serialize.
     */
    private ActivityEntity.Extension extension;

    public String getUuid() {
        return uuid;
    }

    public int getMode() {
        return mode;
    }

    public long getStartTimeInSecond() {
        return startTimeInSecond;
    }

    public long getEndTimeInSecond() {
        return endTimeInSecond;
    }

    public int getDurationInSecond() {
        return durationInSecond;
    }

    public int getDistanceInMeter() {
        return distanceInMeter;
    }

    public ActivityEntity.Extension getExtension() {
        return extension;
    }
}
