/*
 * Stores each day under two keys of a per-user SharedPreferences file, both as JSON through
 * GsonProvider: "cache_" plus the date holds the DailyCacheEntity, and "heart_" plus the date
 * holds the sample list. init opens an app-wide file for the permission flag and must run before
 * bindUserData, which opens the user file. Any day read or write before the first bindUserData
 * fails on the null store. Reads and writes lock the instance, and observers are notified after
 * the lock is released.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.lib.util.TimeUtils;
import com.yf.smart.weloopx.core.model.entity.device.DailyCacheEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.core.utils.GsonProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * The signed-in user's daily store, one entry a day ("yyyy-MM-dd"): the day's steps and goal and its
 * heart-rate samples, plus whether the camera permission was asked for. Observers are told each
 * time a day is stored (with that day's DailyCacheEntity) and when the user changes (with null).
 */
public class CameraSettings extends Observable {
    private static final CameraSettings INSTANCE = new CameraSettings();

    private Context context;
    private SharedPreferences appPreferences;
    /**
     * The per-user file; it is replaced under the instance lock and read only under that lock.
     */
    private SharedPreferences preferences;

    public static CameraSettings getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        appPreferences = context.getSharedPreferences("camera_settings", Context.MODE_PRIVATE);
    }

    /** Opens the store of the user bound (a null user key is the signed-out store). */
    public void bindUserData(UserDataModel session) {
        String userKey = session.getRefreshToken();
        synchronized (this) {
            // The file name is "daily_" followed by the user key; a null key gives the single file
            // "daily_".
            preferences = context.getSharedPreferences("daily_" + (userKey == null ? "" : userKey), Context.MODE_PRIVATE);
        }
        // Observable skips notifyObservers unless setChanged was called first; null tells
        // observers that the whole store changed.
        setChanged();
        notifyObservers(null);
    }

    public synchronized DailyCacheEntity getDailyCache(String date) {
        String json = preferences.getString("cache_" + date, null);
        // Parsed anew on every read, so each caller gets its own object.
        return json == null ? null : GsonProvider.getGson().fromJson(json, DailyCacheEntity.class);
    }

    public void saveDailyCache(String date, DailyCacheEntity entity) {
        synchronized (this) {
            // commit writes synchronously inside the lock, so the next read sees the new entry.
            preferences.edit().putString("cache_" + date, GsonProvider.getGson().toJson(entity)).commit();
        }
        setChanged();
        notifyObservers(entity);
    }

    public DailyGainEntity getDailyGain(String date) {
        DailyCacheEntity cache = getDailyCache(date);
        return cache == null ? null : cache.getDailyGainEntity();
    }

    /** The record of the day holding the given time (ms). */
    public DailyGainEntity getDailyGain(long timestamp) {
        // The timestamp is in milliseconds and goes through format; saveDailyGain takes seconds
        // through formatTimestamp instead.
        return getDailyGain(TimeUtils.format(TimeUtils.DATE_FORMAT, timestamp));
    }

    /** Stores the record in the day its happenDate (seconds) names. */
    public void saveDailyGain(DailyGainEntity entity) {
        String date = TimeUtils.formatTimestamp(TimeUtils.DATE_FORMAT, entity.getHappenDate());
        // The rest of the day's cache is kept; only its gain record is replaced.
        DailyCacheEntity cache = getDailyCache(date);
        if (cache == null) {
            cache = new DailyCacheEntity();
        }
        cache.setDailyGainEntity(entity);
        saveDailyCache(date, cache);
    }

    /** The day's samples; an empty list when there are none. */
    public synchronized List<HeartRateEntity> getHeartRates(String date) {
        String json = preferences.getString("heart_" + date, null);
        // The TypeToken keeps the element type, so Gson builds HeartRateEntity objects rather than
        // maps.
        List<HeartRateEntity> list = json == null ? null
                : GsonProvider.getGson().<List<HeartRateEntity>>fromJson(json, new TypeToken<List<HeartRateEntity>>() {
                }.getType());
        // A missing key and a stored JSON null both give a new, empty, modifiable list.
        return list == null ? new ArrayList<HeartRateEntity>() : list;
    }

    public void saveHeartRates(String date, List<HeartRateEntity> heartRates) {
        synchronized (this) {
            preferences.edit().putString("heart_" + date, GsonProvider.getGson().toJson(heartRates)).commit();
        }
        setChanged();
        // Observers get the day's cache, not the samples; it is null when the day has no cache
        // entry yet.
        notifyObservers(getDailyCache(date));
    }

    public boolean isPermissionRequested() {
        // Read from the app-wide file, so the flag is shared by all users.
        return appPreferences.getBoolean("permissionRequested", false);
    }

    public void setPermissionRequested(boolean requested) {
        appPreferences.edit().putBoolean("permissionRequested", requested).commit();
    }
}
