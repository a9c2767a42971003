/*
 * Tags each StatisticsEntity with the kind of records it holds.
 */
package com.yf.smart.weloopx.core.model.entity.statistics;

/**
 * The kinds of statistics kept: motion (steps, distance, heart rate) and sleep.
 */
public enum StatisticsType {
    MOTION, SLEEP
}
