/*
 * Adds the nightly SleepScoreEntity list to the envelope; unlike the other statistics answers,
 * getDataList returns the field unchanged, so callers check for null.
 */
package com.yf.smart.weloopx.core.model.net.result.statistics;

import com.yf.smart.weloopx.core.model.entity.statistics.SleepScoreEntity;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;

import java.util.ArrayList;

/**
 * The answer to the sleep-score query: one score a night.
 */
public class SleepScoreDetailResult extends ServerResult {
    private ArrayList<SleepScoreEntity> dataList;

    public ArrayList<SleepScoreEntity> getDataList() {
        return dataList;
    }
}
