/*
 * Receives CityPresenter's results: the full sorted list after a load (empty on failure) and the
 * matches of each search.
 */
package com.yf.smart.weloopx.module.device.module.setting.city;

import com.yf.smart.weloopx.core.model.entity.address.ChinaCityEntity;

import java.util.List;

/**
 * The city picker, told the loaded city list and each search's matches.
 */
public interface CityView {

    void onCityListLoaded(List<ChinaCityEntity> chinaCities);

    void onSearchResult(List<ChinaCityEntity> chinaCities);

    void onStateChanged(int state);
}
