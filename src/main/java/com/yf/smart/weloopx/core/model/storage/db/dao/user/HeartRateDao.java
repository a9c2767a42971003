/*
 * Stores the heart-rate list of a motion result as "heart_rate" records, one per happenDate, with
 * a newer record of a day replacing the older one.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao.user;

import android.content.Context;

import com.yf.smart.weloopx.core.model.net.result.statistics.MotionStatisticsResult;

/**
 * The heart-rate records of the user's motion statistics.
 */
public class HeartRateDao extends RecordDao {

    public HeartRateDao(Context context, String userKey) {
        super(context, userKey, "heart_rate");
    }

    public void save(MotionStatisticsResult result) {
        putAll(result.getHeartRateList());
    }
}
