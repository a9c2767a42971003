/*
 * Wraps the three fields of a night's detail in a JSON object and files it through RecordDao under
 * its happenDate.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao.user;

import android.content.Context;

import com.google.gson.JsonObject;

/**
 * The detail of the user's sleep, one a night.
 */
public class SleepDetailDao extends RecordDao {

    public SleepDetailDao(Context context, String userKey) {
        super(context, userKey, "sleep_detail");
    }

    public void save(String happenDate, String dayDetail, int dateLevel) {
        JsonObject record = new JsonObject();
        // A null happenDate is added as JSON null, which RecordDao treats as having no day.
        record.addProperty("happenDate", happenDate);
        record.addProperty("dayDetail", dayDetail);
        record.addProperty("dateLevel", dateLevel);
        put(record);
    }
}
