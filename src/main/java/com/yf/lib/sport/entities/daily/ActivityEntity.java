/*
 * A plain bean with direct getters and setters. SportDbManager stores it as Gson JSON and
 * SportDataEntity carries it inside its own JSON, both by field name. Java serialization carries
 * it together with its nested Extension, which must stay Serializable too.
 */
package com.yf.lib.sport.entities.daily;

import java.io.Serializable;

/**
 * One sport record (an activity): its mode (4/8 running, 9 riding, 10 swimming, 12 anaerobic),
 * its start and end in epoch seconds, duration, distance and the mode's extra values. It travels
 * between screens as an Intent extra, so it is Serializable.
 */
public class ActivityEntity implements Serializable {
    /**
     * Fixed at 1; changing it makes copies serialized under the old value fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primary key of the stored row; SportDao replaces any row saved under the same uuid.
     */
    private String uuid;
    /**
     * A bare int; nothing here checks it against the modes listed above.
     */
    private int mode;
    /**
     * Also the lookup key of SportDbManager.queryActivity, matched to the exact second.
     */
    private long startTimestampInSecond;
    private long endTimestampInSecond;
    /**
     * Stored as given, not derived here from the start and end.
     */
    private int durationInSecond;
    private int distanceInMeter;
    private int calorie;
    private int avgHeartRate;
    private int maxHeartRate;
    private Extension extension;

    /** The mode's extra values: the training time without pauses, and the anaerobic group count. */
    public static class Extension implements Serializable {
        /**
         * The nested class needs its own serialVersionUID, since the rule applies per class.
         */
        private static final long serialVersionUID = 1L;

        private int trainingTime;
        private int groupCount;

        public int getTrainingTime() {
            return trainingTime;
        }

        public void setTrainingTime(int trainingTime) {
            this.trainingTime = trainingTime;
        }

        public int getGroupCount() {
            return groupCount;
        }

        public void setGroupCount(int groupCount) {
            this.groupCount = groupCount;
        }
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getStartTimestampInSecond() {
        return startTimestampInSecond;
    }

    public void setStartTimestampInSecond(long startTimestampInSecond) {
        this.startTimestampInSecond = startTimestampInSecond;
    }

    public long getEndTimestampInSecond() {
        return endTimestampInSecond;
    }

    public void setEndTimestampInSecond(long endTimestampInSecond) {
        this.endTimestampInSecond = endTimestampInSecond;
    }

    public int getDurationInSecond() {
        return durationInSecond;
    }

    public void setDurationInSecond(int durationInSecond) {
        this.durationInSecond = durationInSecond;
    }

    public int getDistanceInMeter() {
        return distanceInMeter;
    }

    public void setDistanceInMeter(int distanceInMeter) {
        this.distanceInMeter = distanceInMeter;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getAvgHeartRate() {
        return avgHeartRate;
    }

    public void setAvgHeartRate(int avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    /** Null when the record carries no extra values. */
    public Extension getExtension() {
        return extension;
    }

    public void setExtension(Extension extension) {
        this.extension = extension;
    }
}
