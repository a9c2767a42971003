/*
 * Holds one day's totals and lists from the watch. The two lists are created with the object and
 * never replaced, and the getters hand out these same lists, so callers add to them in place.
 * copy() gives a separate object with new lists that share the same element objects. HeartRate and
 * SportRecord are immutable holders with final fields.
 */
package com.yf.lib.bluetooth.protocol.data;

import com.yf.lib.sport.entities.sport.SportDataEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One day as the watch recorded it: steps, the step goal, heart-rate samples and the sport
 * records of that day.
 */
public class DailyData {
    private int stepCount;
    private int goal;
    /**
     * Final and always non-null; getHeartRates returns this very list, not a copy.
     */
    private final List<HeartRate> heartRates = new ArrayList<>();
    private final List<SportRecord> sportRecords = new ArrayList<>();

    /** A copy, so later changes on either side stay apart. */
    public DailyData copy() {
        DailyData copy = new DailyData();
        copy.stepCount = stepCount;
        copy.goal = goal;
        // New lists that hold the same element objects, so adding or removing in one copy does not
        // touch the other.
        copy.heartRates.addAll(heartRates);
        copy.sportRecords.addAll(sportRecords);
        return copy;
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

    public List<HeartRate> getHeartRates() {
        return heartRates;
    }

    public List<SportRecord> getSportRecords() {
        return sportRecords;
    }

    /** One heart-rate sample: when (epoch seconds) and beats per minute. */
    public static class HeartRate {
        private final long timeInSecond;
        private final int bpm;

        /**
         * For example, (1500000000, 72) is one reading of 72 bpm at that epoch second.
         */
        public HeartRate(long timeInSecond, int bpm) {
            this.timeInSecond = timeInSecond;
            this.bpm = bpm;
        }

        public long getTimeInSecond() {
            return timeInSecond;
        }

        public int getBpm() {
            return bpm;
        }
    }

    /**
     * One recorded sport: its id, mode (4 run, 9 ride, 10 swim, 12 anaerobic), times, distance and
     * raw data in the sport library's form.
     */
    public static class SportRecord {
        private final String uuid;
        private final int mode;
        /**
         * Together with the end time it gives the length; 3600 to 5400 is a 1800-second record.
         */
        private final long startTimeInSecond;
        private final long endTimeInSecond;
        private final int distanceInMeter;
        /**
         * Kept as the sport library's own object and passed on as it is.
         */
        private final SportDataEntity sportData;

        public SportRecord(String uuid, int mode, long startTimeInSecond, long endTimeInSecond, int distanceInMeter,
                           SportDataEntity sportData) {
            this.uuid = uuid;
            this.mode = mode;
            this.startTimeInSecond = startTimeInSecond;
            this.endTimeInSecond = endTimeInSecond;
            this.distanceInMeter = distanceInMeter;
            this.sportData = sportData;
        }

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

        public int getDistanceInMeter() {
            return distanceInMeter;
        }

        public SportDataEntity getSportData() {
            return sportData;
        }
    }
}
