/*
 * Keeps one SQLite helper per user database file in a static map, and stores every record in a
 * single table keyed by kind and item key. DAOs write with put, which replaces on conflict, clear
 * a kind with deleteKind, and read JSON text with query, ordered by the sort key. The database
 * itself opens lazily, on the first getWritableDatabase or getReadableDatabase call.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One user's database of server records (messages, statistics, targets): each record is a JSON
 * text filed under a kind, a key unique within the kind, and the day or time it sorts by. One
 * database a user key; a null key is the signed-out user's.
 */
class UserDb extends SQLiteOpenHelper {
    /**
     * Maps a file name to its helper; nothing here ever removes an entry.
     */
    private static final Map<String, UserDb> OPENED = new HashMap<String, UserDb>();

    private final Context context;

    private UserDb(Context context, String name) {
        super(context, name, null, 1);
        this.context = context;
    }

    static synchronized UserDb get(Context context, String userKey) {
        String name = "user_" + (userKey == null ? "" : userKey) + ".db";
        Context appContext = context.getApplicationContext();
        UserDb db = OPENED.get(name);
        // A helper is rebuilt and its map entry replaced when the stored one was made with a
        // different application context.
        if (db == null || db.context != appContext) {
            db = new UserDb(appContext, name);
            OPENED.put(name, db);
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key on kind and item key is what makes CONFLICT_REPLACE overwrite a record
        // with the same kind and key.
        db.execSQL("CREATE TABLE record (kind TEXT NOT NULL, item_key TEXT NOT NULL, sort_key TEXT,"
                + " json TEXT, PRIMARY KEY (kind, item_key))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the record, replacing one of the same kind and key. */
    void put(String kind, String key, String sortKey, String json) {
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("item_key", key);
        values.put("sort_key", sortKey);
        values.put("json", json);
        getWritableDatabase().insertWithOnConflict("record", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    void deleteKind(String kind) {
        getWritableDatabase().delete("record", "kind = ?", new String[]{kind});
    }

    /** The records of the kind, newest sort key first; only those of one sort key when it is given. */
    List<String> query(String kind, String sortKey) {
        // Sort keys compare as text, so "yyyy-MM-dd" days come newest first. In SQLite, rows with
        // a NULL sort key sort last under DESC and never match "sort_key = ?".
        Cursor cursor = sortKey == null
                ? getReadableDatabase().query("record", new String[]{"json"}, "kind = ?", new String[]{kind},
                null, null, "sort_key DESC")
                : getReadableDatabase().query("record", new String[]{"json"}, "kind = ? AND sort_key = ?",
                new String[]{kind, sortKey}, null, null, "sort_key DESC");
        List<String> records = new ArrayList<String>();
        try {
            while (cursor.moveToNext()) {
                records.add(cursor.getString(0));
            }
        } finally {
            // Closing in finally releases the cursor even when a read fails.
            cursor.close();
        }
        return records;
    }
}
