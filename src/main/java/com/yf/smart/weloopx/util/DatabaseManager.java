/*
 * init must run before getInstance, which returns null until then. getDatabase then serves each
 * name from a map, opening or reopening the database through the application as needed.
 */
package com.yf.smart.weloopx.util;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's named databases (e.g. the call database "newCall.db"), each opened once, created when
 * missing, and kept open for the whole process.
 */
public class DatabaseManager {
    private static DatabaseManager instance;

    private final Application application;
    private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

    private DatabaseManager(Application application) {
        this.application = application;
    }

    public static synchronized void init(Application application) {
        // Calling init again with the same application keeps the instance and its open databases;
        // a different application replaces the instance.
        if (instance == null || instance.application != application) {
            instance = new DatabaseManager(application);
        }
    }

    public static synchronized DatabaseManager getInstance() {
        return instance;
    }

    public synchronized SQLiteDatabase getDatabase(String name) {
        SQLiteDatabase database = databases.get(name);
        // A cached handle that was closed elsewhere is opened again and replaces the old map
        // entry.
        if (database == null || !database.isOpen()) {
            // MODE_PRIVATE keeps the file private to this app; the file is created on first use.
            database = application.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
            databases.put(name, database);
        }
        return database;
    }
}
