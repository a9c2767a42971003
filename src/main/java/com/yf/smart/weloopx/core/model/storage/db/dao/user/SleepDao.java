/*
 * Stores each SleepScoreEntity as Gson JSON in the "sleep" kind of the user database.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao.user;

import android.content.Context;

import com.yf.smart.weloopx.core.model.entity.statistics.SleepScoreEntity;
import com.yf.smart.weloopx.core.utils.GsonProvider;

import java.util.ArrayList;

/**
 * The user's sleep scores, one a night.
 */
public class SleepDao extends RecordDao {

    public SleepDao(Context context, String userKey) {
        super(context, userKey, "sleep");
    }

    public void save(ArrayList<SleepScoreEntity> dataList, int count) {
        for (SleepScoreEntity entity : dataList) {
            // The happenDate is both the key and the sort key, so one score is kept per night and
            // the last one saved for a night wins.
            db.put(kind, entity.getHappenDate(), entity.getHappenDate(), GsonProvider.getGson().toJson(entity));
        }
    }
}
