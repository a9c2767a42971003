/*
 * Holds one picker's values, generated from a range and a step, along with the index of its
 * default.
 */
package com.yf.smart.weloopx.module.personal.entity;

import java.util.ArrayList;
import java.util.List;

/** One picker's value table: the values in ascending order and the index of the default. */
public class ConfigEntity {
    private final List<Integer> valueList = new ArrayList<Integer>();
    private final int defaultIndex;

    /** The values from min to max by step; the default is the value nearest defaultValue. */
    public ConfigEntity(int min, int max, int step, int defaultValue) {
        for (int value = min; value <= max; value += step) {
            valueList.add(value);
        }
        // A default below min clamps to index 0, and one past the last value clamps to the last
        // index. Integer division drops any remainder: with min 1000, step 1000 and default 8500,
        // (8500 - 1000) / 1000 = 7, which is the value 8000.
        defaultIndex = Math.min((Math.max(defaultValue, min) - min) / step, valueList.size() - 1);
    }

    public List<Integer> getValueList() {
        return valueList;
    }

    public int getDefaultIndex() {
        return defaultIndex;
    }
}
