/*
 * Collects one action's sets within a group. Callers fill start, end, maximum heart rate and
 * pauses through setters, and add sets one at a time with addAnaerobicEntity. The set list is
 * created on first add, so before that getAnaerobicEntities returns null and getGroup returns 0.
 * SportSegmentMark is Serializable as well, so the pause list serializes along with the entity.
 */
package com.yf.smart.weloopx.module.sport.entity;

import com.yf.lib.sport.entities.daily.AnaerobicEntity;
import com.yf.smart.weloopx.module.sport.activity.SportStatusHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The sets of one action within one group of an anaerobic training: when it started and ended,
 * the rests, the highest heart rate and the sets themselves.
 */
public class AnaerobicActionGroupEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private int actionType;
    private long startTime;
    private long endTime;
    private int maxHeartBeat;
    /**
     * Rests as SportSegmentMark entries, kept as the list that was set and null until the setter
     * runs.
     */
    private List<SportStatusHelper.SportSegmentMark> pauseItems;
    private List<AnaerobicEntity> anaerobicEntities;

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getMaxHeartBeat() {
        return maxHeartBeat;
    }

    public void setMaxHeartBeat(int maxHeartBeat) {
        this.maxHeartBeat = maxHeartBeat;
    }

    public List<SportStatusHelper.SportSegmentMark> getPauseItems() {
        return pauseItems;
    }

    public void setPauseItems(List<SportStatusHelper.SportSegmentMark> pauseItems) {
        this.pauseItems = pauseItems;
    }

    public void addAnaerobicEntity(AnaerobicEntity entity) {
        if (anaerobicEntities == null) {
            anaerobicEntities = new ArrayList<>();
        }
        anaerobicEntities.add(entity);
    }

    public List<AnaerobicEntity> getAnaerobicEntities() {
        return anaerobicEntities;
    }

    /** The group index of the group's sets (the first set's). */
    public int getGroup() {
        // Only the first set is read; the other sets' group index is never checked.
        return anaerobicEntities == null || anaerobicEntities.isEmpty() ? 0 : anaerobicEntities.get(0).getGroupIndex();
    }

    /** Seconds from the first set's start to the last set's end. */
    public long getTrainTime() {
        // Both fields stay 0 until set, so an entity that was never filled gives 0. Pauses are not
        // subtracted.
        return endTime - startTime;
    }
}
