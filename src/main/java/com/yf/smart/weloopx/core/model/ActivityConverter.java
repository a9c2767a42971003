/*
 * One shared converter copies the uuid, start and end times, duration, distance and extension from
 * a LabelByModelItem into a new ActivityEntity. The mode comes from the caller's argument, not
 * from the item.
 */
package com.yf.smart.weloopx.core.model;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.smart.weloopx.core.model.net.result.LabelByModelItem;

/**
 * Turns a record of the server's sport list into the ActivityEntity the screens show; the record
 * takes the mode of the list it was asked for.
 */
public class ActivityConverter {
    private static final ActivityConverter INSTANCE = new ActivityConverter();

    private ActivityConverter() {
    }

    public static ActivityConverter getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a new entity on every call, and a null item throws. Times stay in seconds and
     * distance in meters; no unit is converted.
     */
    public ActivityEntity convert(LabelByModelItem item, int labelMode) {
        ActivityEntity entity = new ActivityEntity();
        entity.setUuid(item.getUuid());
        entity.setMode(labelMode);
        entity.setStartTimestampInSecond(item.getStartTimeInSecond());
        entity.setEndTimestampInSecond(item.getEndTimeInSecond());
        entity.setDurationInSecond(item.getDurationInSecond());
        entity.setDistanceInMeter(item.getDistanceInMeter());
        entity.setExtension(item.getExtension());
        return entity;
    }
}
