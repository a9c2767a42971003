/*
 * Holds the data for one heart-rate chart: two float arrays for the plotted points, the source
 * HeartRateEntity list, average, minimum and maximum rates, and the times of the maximum and
 * minimum readings. Callers fill it through the setters and read it back through the getters. No
 * field is computed here, and each getter returns the stored reference or value as it is.
 */
package com.yf.smart.weloopx.module.goal.entity;

import com.yf.lib.sport.entities.daily.HeartRateEntity;

import java.util.Arrays;
import java.util.List;

/**
 * 心率曲线图
 */
public class DynamicHeartRateViewEntity {


    /**
     * Points for the chart; the class itself never relates this array to yData or to
     * heartRateEntities.
     */
    private float[] xData;
    private float[] yData;
    private List<HeartRateEntity> heartRateEntities;
    private int heartRateAverage;
    private int heartRateMin;
    private int heartRateMax;
    /**
     * Time of the maximum reading, kept apart from the rate itself in heartRateMax.
     */
    private long maxRateTime;
    private long minRateTime;

    public float[] getXData() {
        return xData;
    }

    public void setXData(float[] xData) {
        this.xData = xData;
    }

    public float[] getYData() {
        return yData;
    }

    public void setYData(float[] yData) {
        this.yData = yData;
    }

    public List<HeartRateEntity> getHeartRateEntities() {
        return heartRateEntities;
    }

    public void setHeartRateEntities(List<HeartRateEntity> heartRateEntities) {
        this.heartRateEntities = heartRateEntities;
    }

    public int getHeartRateAverage() {
        return heartRateAverage;
    }

    public void setHeartRateAverage(int heartRateAverage) {
        this.heartRateAverage = heartRateAverage;
    }

    public int getHeartRateMin() {
        return heartRateMin;
    }

    public void setHeartRateMin(int heartRateMin) {
        this.heartRateMin = heartRateMin;
    }

    /**
     * Returns the int field widened to long, so callers get the same number the int setter stored.
     */
    public long getHeartRateMax() {
        return heartRateMax;
    }

    public void setHeartRateMax(int heartRateMax) {
        this.heartRateMax = heartRateMax;
    }

    public long getMaxRateTime() {
        return maxRateTime;
    }

    public void setMaxRateTime(long maxRateTime) {
        this.maxRateTime = maxRateTime;
    }

    public long getMinRateTime() {
        return minRateTime;
    }

    public void setMinRateTime(long minRateTime) {
        this.minRateTime = minRateTime;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the point arrays by content, not by reference. maxRateTime and
        // minRateTime are left out of the text.
        return "DynamicHeartRateViewEntity{" +
                "heartRateEntities=" + heartRateEntities +
                ", xData=" + Arrays.toString(xData) +
                ", yData=" + Arrays.toString(yData) +
                ", heartRateAverage=" + heartRateAverage +
                ", heartRateMin=" + heartRateMin +
                ", heartRateMax=" + heartRateMax + '}';
    }
}
