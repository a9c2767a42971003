/*
 * An immutable snapshot of one live sport message, with the start time in epoch seconds, the sport
 * type and the distance so far. Its toString prints all three for logs.
 */
package com.yf.lib.bluetooth.protocol.data;

import com.yf.lib.bluetooth.protocol.model.SportType;

/**
 * The watch's message during a ride or run: when it started, the sport and the distance so far.
 */
public class RidingData {
    private final long startTimeInSecond;
    private final SportType sportType;
    /**
     * No unit is fixed here; it is kept exactly as the watch sent it.
     */
    private final int distance;

    public RidingData(long startTimeInSecond, SportType sportType, int distance) {
        this.startTimeInSecond = startTimeInSecond;
        this.sportType = sportType;
        this.distance = distance;
    }

    public long getStartTimeInSecond() {
        return startTimeInSecond;
    }

    public SportType getSportType() {
        return sportType;
    }

    public int getDistance() {
        return distance;
    }

    @Override
    public String toString() {
        // Prints the raw start time and distance, without any formatting.
        return "RidingData{start=" + startTimeInSecond + ", sportType=" + sportType + ", distance=" + distance + "}";
    }
}
