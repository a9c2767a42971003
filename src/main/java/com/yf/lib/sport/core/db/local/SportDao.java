/*
 * One table, created at version 1 with an index on start_time for lookups by start. save writes
 * all four columns in one replacing insert, and both lookups go through queryOne, which reads at
 * most one row.
 */
package com.yf.lib.sport.core.db.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One user's sport database: each record's head (JSON) and its raw data, keyed by the record's
 * uuid and findable by its start time.
 */
public class SportDao extends SQLiteOpenHelper {
    private static final String TABLE = "sport_record";

    public SportDao(Context context, String userId) {
        // Each user id gets its own file through the hex of its hashCode; a null id gives a file
        // name with no hash part.
        super(context, "sport_" + (userId == null ? "" : Integer.toHexString(userId.hashCode())) + ".db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (uuid TEXT PRIMARY KEY, start_time INTEGER, head TEXT, data TEXT)");
        db.execSQL("CREATE INDEX sport_record_start ON " + TABLE + " (start_time)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores or replaces a record; a null data keeps the head only.
     */
    public void save(String uuid, long startTimeInSecond, String head, String data) {
        ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        values.put("start_time", startTimeInSecond);
        values.put("head", head);
        values.put("data", data);
        // CONFLICT_REPLACE swaps in the whole row when the uuid is already stored, so a save with
        // null data also clears data saved before.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The head JSON of the record that started at that second, or null.
     */
    public String queryHeadByStartTime(long startTimeInSecond) {
        return queryOne("head", "start_time = ?", String.valueOf(startTimeInSecond));
    }

    /**
     * The raw data of the record, or null when it is not stored.
     */
    public String queryData(String uuid) {
        return queryOne("data", "uuid = ?", uuid);
    }

    private String queryOne(String column, String where, String arg) {
        // When several records share a start second, which row comes back is not fixed, since no
        // order is given. The cursor is closed in finally even when reading throws.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{column}, where, new String[]{arg}, null, null, null, "1");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
