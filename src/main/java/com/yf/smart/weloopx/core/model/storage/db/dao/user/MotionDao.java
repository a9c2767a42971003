/*
 * Files each motion JSON object as a "motion" record under its happenDate, replacing the stored
 * record of that day.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao.user;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The user's motion statistics, one record a day.
 */
public class MotionDao extends RecordDao {

    public MotionDao(Context context, String userKey) {
        super(context, userKey, "motion");
    }

    public void save(List<JsonObject> dataList, int count) {
        putAll(dataList);
    }
}
