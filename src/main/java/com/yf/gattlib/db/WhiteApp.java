/*
 * One row of the "white_app" table in the "gattlib.db" database, keyed by package name. Every
 * operation opens the database through open(), which needs DeviceManager to be initialised and
 * creates the table if it is missing. Each operation closes the database when it is done. Without
 * a context, reads give an empty list and writes do nothing.
 */
package com.yf.gattlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yf.gattlib.core.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the white list: an app whose notifications go to the watch, or the phone-call item
 * "com.yf.smart.phone". The list is a table of the device library's database.
 */
public class WhiteApp {
    private static final String TABLE = "white_app";

    /**
     * The primary key: saving the same package again replaces its row.
     */
    public String pkg;
    public String name;

    public WhiteApp(String pkg, String name) {
        this.pkg = pkg;
        this.name = name;
    }

    /**
     * Every entry, in the order they were added; empty (never null) when there are none.
     */
    public static List<WhiteApp> obtainAllWhiteApp() {
        List<WhiteApp> apps = new ArrayList<>();
        SQLiteDatabase db = open();
        if (db == null) {
            return apps;
        }
        // Sorting by rowid gives insertion order. A replaced row is inserted anew, so an app that
        // is saved again moves to the end.
        Cursor cursor = db.query(TABLE, new String[]{"pkg", "name"}, null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            apps.add(new WhiteApp(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        db.close();
        return apps;
    }

    public void save() {
        SQLiteDatabase db = open();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("pkg", pkg);
            values.put("name", name);
            // REPLACE deletes any row with the same pkg and inserts this one, so only the name
            // changes, never the count.
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.close();
        }
    }

    public void delete() {
        SQLiteDatabase db = open();
        if (db != null) {
            // Matches on the package only; the name plays no part.
            db.delete(TABLE, "pkg = ?", new String[]{pkg});
            db.close();
        }
    }

    private static SQLiteDatabase open() {
        Context context = DeviceManager.getInstance().getContext();
        if (context == null) {
            return null;
        }
        // Runs on every call; the CREATE IF NOT EXISTS line makes a first call on a fresh install
        // work without a separate setup step.
        SQLiteDatabase db = context.openOrCreateDatabase("gattlib.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (pkg TEXT PRIMARY KEY, name TEXT)");
        return db;
    }
}
