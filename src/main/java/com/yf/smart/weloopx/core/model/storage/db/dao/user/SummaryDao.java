/*
 * Stores the summary object of a motion result as a "summary" record under its happenDate.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao.user;

import android.content.Context;

import com.yf.smart.weloopx.core.model.net.result.statistics.MotionStatisticsResult;

/**
 * The summaries of the user's motion statistics, one a day.
 */
public class SummaryDao extends RecordDao {

    public SummaryDao(Context context, String userKey) {
        super(context, userKey, "summary");
    }

    public void save(MotionStatisticsResult result) {
        // A null summary is skipped by put.
        put(result.getSummary());
    }
}
