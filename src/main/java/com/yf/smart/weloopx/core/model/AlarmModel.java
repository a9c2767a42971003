/*
 * Brings together three sources. The GPS city is read from the device library's preferences, the
 * 24-hour forecast is posted to the server through xUtils, and track points are appended to a
 * per-user SharedPreferences file. init must run before bindUserData, which uses the stored
 * context. Until bindUserData runs, preferences is null and saveTrackPoint drops every fix.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.yf.gattlib.core.DeviceManager;
import com.yf.smart.weloopx.core.model.net.ApiRequest;
import com.yf.smart.weloopx.core.model.net.request.ApiUrls;
import com.yf.smart.weloopx.core.model.net.request.JsonRequestCallback;
import com.yf.smart.weloopx.core.model.net.result.ForecastWeatherResult;

import org.xutils.x;

/**
 * The signed-in user's weather and location store: the city the phone was last located in (the GPS
 * city the weather model keeps) and what is kept with it.
 */
public class AlarmModel {
    private static final AlarmModel INSTANCE = new AlarmModel();

    private Context context;
    /**
     * Volatile, so a fix recorded on another thread sees the newly bound store.
     */
    private volatile SharedPreferences preferences;

    public static AlarmModel getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    /** Opens the store of the user bound (a null user key is the signed-out store). */
    public void bindUserData(UserDataModel session) {
        String userKey = session.getRefreshToken();
        // The file name is "alarm_" followed by the user key; every session with a null key uses
        // the same file.
        preferences = context.getSharedPreferences("alarm_" + (userKey == null ? "" : userKey), Context.MODE_PRIVATE);
    }

    public String getCityName() {
        // Reads DeviceManager's preferences, not this user's store, and returns an empty string
        // when no city was recorded.
        return DeviceManager.getInstance().getPreferences().getString("KEY_RECORD_GPS_CITY", "");
    }

    /**
     * Asks the server for the city's weather of the coming 24 hours; the callback hears the start,
     * then the result or the error code.
     */
    public void fetch24HourWeather(String cityName, ResultCallback<ForecastWeatherResult> callback) {
        ApiRequest params = ApiRequest.create(ApiUrls.getWeather24Url());
        params.addBodyParameter("cityName", cityName);
        // Concatenating with "" turns a null token into the text "null" instead of passing null.
        params.addBodyParameter("accessToken", "" + UserDataModel.getInstance().getAccessToken());
        // The inner callback only renames events for the caller: onStarted becomes onStart and
        // onFailure becomes onError.
        x.http().post(params, new JsonRequestCallback<>(ForecastWeatherResult.class,
                new com.yf.smart.weloopx.core.model.net.request.ResultCallback<ForecastWeatherResult>() {
                    @Override
                    public void onStarted() {
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(ForecastWeatherResult result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFailure(int errCode, String message) {
                        callback.onError(errCode, message);
                    }
                }));
    }

    /**
     * Keeps one GPS fix of the phone taken during a run (time in seconds), one line a fix, in the
     * bound user's store; with no user bound the fix is dropped.
     */
    public synchronized void saveTrackPoint(long timeSec, double latitude, double longitude, double altitude,
                                            float accuracy, float speed, boolean flag) {
        if (preferences == null) {
            return;
        }
        // For example, 100, 1.5, 2.5, 3.0, 4.0f, 5.0f, true give the line
        // "100,1.5,2.5,3.0,4.0,5.0,true".
        String line = timeSec + "," + latitude + "," + longitude + "," + altitude + "," + accuracy + "," + speed + "," + flag;
        // Reads the whole stored string, appends the line and writes it back. The method is
        // synchronized, so two fixes cannot interleave and lose one. apply writes to disk in the
        // background, and the string grows with every fix.
        preferences.edit().putString("trackPoints", preferences.getString("trackPoints", "") + line + "\n").apply();
    }

    public void recordLocation(long timeSec, double latitude, double longitude, double altitude,
                               float accuracy, float speed, boolean flag) {
        saveTrackPoint(timeSec, latitude, longitude, altitude, accuracy, speed, flag);
    }
}
