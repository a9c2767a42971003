/*
 * A list row tagged by viewType: a header row is read through sportStatistic and an item row
 * through activityEntity, and nothing else ties the fields to the type. Serialising a row also
 * serialises its non-null activity, which must then be Serializable.
 */
package com.yf.smart.weloopx.core.model.entity.sport;

import com.yf.lib.sport.entities.daily.ActivityEntity;

import java.io.Serializable;

/**
 * One row of the sport record list: a month header (STATISTIC_TYPE, with the month's totals) or a
 * record (ITEM_TYPE, with its activity).
 */
public class SportItemEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Enum constants are serialised by name, so renaming one breaks rows serialised earlier.
     */
    public enum ViewType {
        STATISTIC_TYPE, ITEM_TYPE
    }

    private ViewType viewType;
    private SportStatisticEntity sportStatistic;
    private ActivityEntity activityEntity;

    public ViewType getViewType() {
        return viewType;
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

    public SportStatisticEntity getSportStatistic() {
        return sportStatistic;
    }

    public void setSportStatistic(SportStatisticEntity sportStatistic) {
        this.sportStatistic = sportStatistic;
    }

    public ActivityEntity getActivityEntity() {
        return activityEntity;
    }

    public void setActivityEntity(ActivityEntity activityEntity) {
        this.activityEntity = activityEntity;
    }
}
