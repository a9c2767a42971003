/*
 * Classifies an activity record by its mode number and answers whether it can be shared; every
 * classifier answers false for a null record.
 */
package com.yf.smart.weloopx.util;

import com.yf.lib.sport.entities.daily.ActivityEntity;

/**
 * What kind of sport a record is (running 4 and 8, riding 9, swimming 10, anaerobic 12), and
 * whether it may be shared.
 */
public class SportDataUtils {

    public static boolean isRunningSport(ActivityEntity entity) {
        // Mode 4 and mode 8 both count as running, so a check for one running mode alone would
        // miss the other.
        return entity != null && (entity.getMode() == 4 || entity.getMode() == 8);
    }

    public static boolean isCyclingSport(ActivityEntity entity) {
        return entity != null && entity.getMode() == 9;
    }

    public static boolean isSwimmingSport(ActivityEntity entity) {
        return entity != null && entity.getMode() == 10;
    }

    public static boolean isAnaerobicSport(ActivityEntity entity) {
        return entity != null && entity.getMode() == 12;
    }

    public static boolean isShareEnabled(ActivityEntity entity) {
        return true;
    }
}
