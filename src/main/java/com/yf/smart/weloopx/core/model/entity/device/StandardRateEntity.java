/*
 * Keeps a run of daily rates ending on a known day and maps any time to its slot by counting local
 * calendar days back from that end. add merges two runs into one covering both; UserDataModelImpl
 * uses it to fold each fetched run into the stored one. Days use the current default time zone on
 * every call.
 */
package com.yf.smart.weloopx.core.model.entity.device;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * Daily goal-completion percentages, one per day, the last one for the day of endTimestamp
 * (seconds).
 */
public class StandardRateEntity {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private int[] standardRate = new int[0];
    private long endTimestamp;

    public int[] getStandardRate() {
        return standardRate;
    }

    public void setStandardRate(int[] standardRate) {
        this.standardRate = standardRate;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    /** The rate of the day holding the given time, or 0 for a day outside the array. */
    public int getRateByTimestampMs(long timestampMs) {
        if (standardRate == null || standardRate.length == 0) {
            return 0;
        }
        // Index is the last slot minus the days between the end day and the given day. With 7
        // rates ending on day D, a time on D-2 gives index 4, and a time after D gives an index
        // past the array and so 0.
        long index = standardRate.length - 1 - (dayOf(endTimestamp * 1000) - dayOf(timestampMs));
        return index < 0 || index >= standardRate.length ? 0 : standardRate[(int) index];
    }

    /** Merges the other's days into this one; where both hold a day, the other's rate wins. */
    public void add(StandardRateEntity other) {
        if (other == null || other.standardRate == null || other.standardRate.length == 0) {
            return;
        }
        if (standardRate == null || standardRate.length == 0) {
            standardRate = Arrays.copyOf(other.standardRate, other.standardRate.length);
            endTimestamp = other.endTimestamp;
            return;
        }
        long end = dayOf(endTimestamp * 1000);
        long otherEnd = dayOf(other.endTimestamp * 1000);
        // first and last bound both runs in local-day numbers. A run of 3 ending on day 10 covers
        // 8 to 10, another of 2 ending on day 12 covers 11 to 12, so merged has 5 slots starting
        // at 8.
        long first = Math.min(end - standardRate.length + 1, otherEnd - other.standardRate.length + 1);
        long last = Math.max(end, otherEnd);
        int[] merged = new int[(int) (last - first + 1)];
        // This run is copied first and the other second, so on overlapping days the other's rates
        // win; days between two separate runs stay 0.
        System.arraycopy(standardRate, 0, merged, (int) (end - standardRate.length + 1 - first), standardRate.length);
        System.arraycopy(other.standardRate, 0, merged, (int) (otherEnd - other.standardRate.length + 1 - first),
                other.standardRate.length);
        standardRate = merged;
        // The end moves only to a later day, keeping the last slot tied to endTimestamp.
        if (otherEnd > end) {
            endTimestamp = other.endTimestamp;
        }
    }

    private static long dayOf(long ms) {
        // Adds the zone offset at that instant before dividing, so days break at local midnight;
        // floorDiv keeps times before the epoch on the right day.
        return Math.floorDiv(ms + TimeZone.getDefault().getOffset(ms), DAY_MS);
    }

    @Override
    public String toString() {
        return "StandardRateEntity{end=" + endTimestamp + ", rates=" + Arrays.toString(standardRate) + "}";
    }
}
