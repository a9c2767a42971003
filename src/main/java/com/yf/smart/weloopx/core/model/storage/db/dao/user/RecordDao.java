/*
 * Gives each subclass its kind and the shared UserDb of its user, and files JSON objects there by
 * their "happenDate".
 */
package com.yf.smart.weloopx.core.model.storage.db.dao.user;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The common part of the per-user DAOs: the records of one kind in the user's database. A record
 * given as a JSON object is filed under its "happenDate" when it has one.
 */
abstract class RecordDao {
    final UserDb db;
    final String kind;

    RecordDao(Context context, String userKey, String kind) {
        this.db = UserDb.get(context, userKey);
        this.kind = kind;
    }

    void put(JsonObject record) {
        if (record == null) {
            return;
        }
        JsonElement day = record.get("happenDate");
        // A missing or JSON-null date leaves no sort key. The record's own text then becomes its
        // key, and it shows up only in query(null), never in a query for a day.
        String sortKey = day == null || day.isJsonNull() ? null : day.getAsString();
        // With a date, the date is the key, so a kind keeps one record per day and a later put for
        // the same day replaces it.
        db.put(kind, sortKey == null ? record.toString() : sortKey, sortKey, record.toString());
    }

    void putAll(List<JsonObject> records) {
        // A null list stores nothing.
        if (records != null) {
            for (JsonObject record : records) {
                put(record);
            }
        }
    }

    /** The records of one day ("yyyy-MM-dd"), or all of them for a null day. */
    public List<String> query(String day) {
        return db.query(kind, day);
    }
}
