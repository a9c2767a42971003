/*
 * Reads the user's age once, at construction, and turns it into a fixed maximum heart rate against
 * which getZoneIndex then measures each reading.
 */
package com.yf.smart.weloopx.module.sport.share;

import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;

/**
 * Sorts a heart rate into the five training zones of the user's maximum heart rate (220 minus
 * the age): warm-up 50-60 %, fat burn 60-70 %, aerobic 70-80 %, anaerobic 80-90 %, and above 90 %
 * the warning zone.
 */
public class HeartRateZoneHelper {
    private static final int DEFAULT_AGE = 30;
    private final int maxHeartRate;

    public HeartRateZoneHelper() {
        UserReaderEntity reader = UserDataModel.getInstance().getUserReader();
        int age = reader == null ? 0 : reader.getAgeInYear();
        // An unknown age (no reader, or 0) or one outside 1..119 falls back to 30, so the maximum
        // is 190; it is never 0.
        maxHeartRate = 220 - (age > 0 && age < 120 ? age : DEFAULT_AGE);
    }

    /**
     * 0..4 for the zone, or -1 below the warm-up zone.
     */
    public int getZoneIndex(int bpm) {
        int percent = bpm * 100 / maxHeartRate;
        if (percent < 50) {
            return -1;
        }
        // Integer division, e.g. with a maximum of 190: 152 bpm is 80 %, so (80 - 50) / 10 = 3;
        // 200 bpm is 105 %, giving 5, which is capped to 4.
        return Math.min(4, (percent - 50) / 10);
    }
}
