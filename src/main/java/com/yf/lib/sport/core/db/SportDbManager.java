/*
 * Every query and save first calls dao(). It compares the current user key from SportInitializer
 * with the key the open SportDao was made for, and makes a new one when they differ, so one
 * instance follows whichever user is signed in. Heads go in as Gson JSON of ActivityEntity and
 * come back the same way.
 */
package com.yf.lib.sport.core.db;

import com.google.gson.Gson;
import com.yf.lib.sport.core.SportInitializer;
import com.yf.lib.sport.core.db.local.SportDao;
import com.yf.lib.sport.entities.daily.ActivityEntity;

/**
 * The sport database of the signed-in user (the one SportInitializer names): record heads and
 * their raw data. The database is opened again when the user changes.
 */
public class SportDbManager {
    private static final SportDbManager INSTANCE = new SportDbManager();
    private final Gson gson = new Gson();
    private SportDao dao;
    private String daoUser;

    public static SportDbManager getInstance() {
        return INSTANCE;
    }

    private synchronized SportDao dao() {
        String user = SportInitializer.getUserKey();
        // With a null user key, daoUser stays null, so every call builds a fresh SportDao.
        if (dao == null || daoUser == null || !daoUser.equals(user)) {
            dao = new SportDao(SportInitializer.getContext(), user);
            daoUser = user;
        }
        return dao;
    }

    /**
     * The stored head of the record that started at that second, or null.
     */
    public ActivityEntity queryActivity(long startTimestampInSecond) {
        String head = dao().queryHeadByStartTime(startTimestampInSecond);
        return head == null ? null : gson.fromJson(head, ActivityEntity.class);
    }

    /**
     * The stored raw data of the record, or null.
     */
    public String querySourceData(String uuid) {
        return dao().queryData(uuid);
    }

    public void saveActivity(ActivityEntity activity, String sourceData) {
        dao().save(activity.getUuid(), activity.getStartTimestampInSecond(), gson.toJson(activity), sourceData);
    }
}
