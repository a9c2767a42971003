/*
 * Carries one group's heart-rate series and summary to its chart. Sample times sit in xDatas and
 * bpm in yDatas, so the two lists must stay the same length, entry i with entry i. min, max and
 * average are stored values, not computed from the series, so whoever fills the series must set
 * them too. compareTo uses startTime alone, so sorting puts groups in time order, and groups that
 * start in the same second compare as equal.
 */
package com.yf.smart.weloopx.module.sport.entity;

import com.yf.smart.weloopx.module.sport.activity.SportStatusHelper;

import java.io.Serializable;
import java.util.List;

/**
 * The heart rates of one anaerobic group, for its chart: the samples (epoch seconds, bpm), their
 * min, max and average, the group's action, set count, duration and rests. Groups sort by start.
 */
public class AnaerobicHeartRateGroupEntity implements Serializable, Comparable<AnaerobicHeartRateGroupEntity> {
    private static final long serialVersionUID = 1L;

    private long startTime;
    private int actionType;
    private int group;
    private int actionCount;
    /**
     * The sample lists are held as the references given and stay null until their setters run.
     */
    private List<Long> xDatas;
    private List<Integer> yDatas;
    /**
     * Stored on its own, and nothing here ties it to the span of the sample times.
     */
    private int totalDurationInSecond;
    /**
     * Rests within the group as SportSegmentMark offsets, null until set.
     */
    private List<SportStatusHelper.SportSegmentMark> pauseItemList;
    private float min;
    private float max;
    private float average;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getActionCount() {
        return actionCount;
    }

    public void setActionCount(int actionCount) {
        this.actionCount = actionCount;
    }

    public List<Long> getxDatas() {
        return xDatas;
    }

    public void setxDatas(List<Long> xDatas) {
        this.xDatas = xDatas;
    }

    public List<Integer> getyDatas() {
        return yDatas;
    }

    public void setyDatas(List<Integer> yDatas) {
        this.yDatas = yDatas;
    }

    public int getTotalDurationInSecond() {
        return totalDurationInSecond;
    }

    public void setTotalDurationInSecond(int totalDurationInSecond) {
        this.totalDurationInSecond = totalDurationInSecond;
    }

    public List<SportStatusHelper.SportSegmentMark> getPauseItemList() {
        return pauseItemList;
    }

    public void setPauseItemList(List<SportStatusHelper.SportSegmentMark> pauseItemList) {
        this.pauseItemList = pauseItemList;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public float getAverage() {
        return average;
    }

    public void setAverage(float average) {
        this.average = average;
    }

    @Override
    public int compareTo(AnaerobicHeartRateGroupEntity other) {
        // Long.compare avoids the overflow that casting a long difference to int could cause.
        return Long.compare(startTime, other.startTime);
    }
}
