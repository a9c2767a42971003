/*
 * Holds the city list for the picker. loadCities fetches it from the server, sorts it by pinyin
 * and keeps it for searchCity. searchCity filters only this kept copy, so a search before a load
 * finds nothing. Results go to the attached CityView, if one is attached. The remaining methods
 * pass straight through to WeatherModel.
 */
package com.yf.smart.weloopx.module.device.module.setting.city;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.entity.address.ChinaCityEntity;
import com.yf.smart.weloopx.core.model.net.ApiRequest;
import com.yf.smart.weloopx.core.model.net.request.ApiUrls;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.core.utils.GsonProvider;
import com.yf.smart.weloopx.module.weather.WeatherModel;

import org.xutils.x;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The city picker's presenter: loads the server's city list (sorted A-Z by pinyin), searches it,
 * and hands the chosen city, the recent cities and the location switch to WeatherModel.
 */
public class CityPresenter {
    private static final String TAG = "CityPresenter";

    private CityView view;
    /**
     * Starts empty and is replaced as a whole by each load.
     */
    private List<ChinaCityEntity> cities = new ArrayList<>();

    /**
     * The server's answer: the envelope and the list.
     */
    private static class CityListResult extends ServerResult {
        /**
         * Gson fills this from the body's dataList field.
         */
        private List<ChinaCityEntity> dataList;
    }

    public void attachView(CityView view) {
        this.view = view;
    }

    /**
     * The recent cities, newest first, each followed by ",".
     */
    public String getRecentCities() {
        return WeatherModel.getInstance().getHistoryCity();
    }

    /**
     * Fetches the list on the calling thread, which must not be the UI thread, and tells the view;
     * a failure tells it an empty list.
     */
    public void loadCities() {
        List<ChinaCityEntity> loaded = new ArrayList<>();
        try {
            ApiRequest params = ApiRequest.create(ApiUrls.getWeatherCityCollectionUrl());
            params.addBodyParameter("accessToken", "" + UserDataModel.getInstance().getAccessToken());
            String body = x.http().postSync(params, String.class);
            CityListResult result = GsonProvider.getGson().fromJson(body, CityListResult.class);
            // A null result, a non-zero result code or a missing list counts as refused and leaves
            // the list empty.
            if (result != null && result.getResult() == 0 && result.dataList != null) {
                loaded.addAll(result.dataList);
            } else {
                Logger.warn(TAG, "city list refused: " + body);
            }
        } catch (Throwable e) {
            Logger.warn(TAG, "city list failed: " + e);
        }
        // The comparison ignores case, so "beijing" and "Beijing" rank alike and Anqing comes
        // before Beijing.
        Collections.sort(loaded, (a, b) -> a.getPinyin().compareToIgnoreCase(b.getPinyin()));
        // Replaced even on failure, so an earlier good list is dropped and later searches return
        // nothing.
        cities = loaded;
        if (view != null) {
            view.onCityListLoaded(loaded);
        }
    }

    /**
     * The loaded cities whose name contains the text or whose pinyin starts with it.
     */
    public void searchCity(String text) {
        // Trimmed and lowercased for the pinyin match. An empty text matches every city, since
        // every pinyin starts with it.
        String key = text.trim().toLowerCase(Locale.US);
        List<ChinaCityEntity> found = new ArrayList<>();
        for (ChinaCityEntity city : cities) {
            // && binds before ||, so a city matches when its name contains the key or its pinyin
            // starts with it; a null name is tested only by pinyin. For the key "bei", the pinyin
            // "Beijing" matches.
            if (city.getCity() != null && city.getCity().contains(key)
                    || city.getPinyin().toLowerCase(Locale.US).startsWith(key)) {
                found.add(city);
            }
        }
        if (view != null) {
            view.onSearchResult(found);
        }
    }

    public void setAutoLocation(boolean isEnable) {
        WeatherModel.getInstance().setAutoLocation(isEnable);
    }

    public void clearCache() {
        WeatherModel.getInstance().clearCache();
    }

    public void addHistoryCity(String cityName) {
        WeatherModel.getInstance().addHistoryCity(cityName);
    }

    public void saveCity(WeatherModel.CityType cityType, String cityName) {
        WeatherModel.getInstance().saveCity(cityType, cityName);
    }
}
