/*
 * Keeps only the latest target list, under the "target" kind.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao.user;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The user's sport targets as the server last gave them.
 */
public class TargetDao extends RecordDao {

    public TargetDao(Context context, String userKey) {
        super(context, userKey, "target");
    }

    public void save(List<JsonObject> dataList) {
        // Deleting first makes a save replace the whole set; a null or empty list leaves no
        // targets stored.
        db.deleteKind(kind);
        putAll(dataList);
    }
}
