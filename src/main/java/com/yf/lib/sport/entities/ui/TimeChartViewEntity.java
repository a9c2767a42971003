/*
 * Holds the arrays and statistics a time chart draws, each set on its own. Nothing ties min, max
 * or average to yData, or the length of xData to that of yData, so whoever fills it must keep them
 * consistent. Arrays are stored and returned as the same objects, not copies.
 */
package com.yf.lib.sport.entities.ui;

import java.io.Serializable;

/**
 * One chart over time: the sample times (epoch seconds), the values, and their min, max and
 * average.
 */
public class TimeChartViewEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private long[] xData;
    private float[] yData;
    private float min;
    private float max;
    private float average;

    public long[] getxData() {
        return xData;
    }

    public void setxData(long[] xData) {
        this.xData = xData;
    }

    public float[] getyData() {
        return yData;
    }

    public void setyData(float[] yData) {
        this.yData = yData;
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
    public String toString() {
        // Counts points by xData alone, 0 when it is unset.
        return "TimeChartViewEntity{points=" + (xData == null ? 0 : xData.length) + ", min=" + min + ", max=" + max + ", average=" + average + "}";
    }
}
