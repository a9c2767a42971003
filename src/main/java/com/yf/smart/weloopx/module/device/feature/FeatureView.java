/*
 * The callbacks a grid screen implements. FeaturePresenter itself calls only refreshDevice, and
 * showNoviceGuide, always with page 1.
 */
package com.yf.smart.weloopx.module.device.feature;

import com.yf.smart.weloopx.device.setting.model.DeviceSettingItem;

import java.util.List;

/**
 * The device tab's grid as FeaturePresenter drives it.
 */
public interface FeatureView {

    /**
     * The bound watch changed (or its connection did): redraw the header and the grid.
     */
    void refreshDevice(List<DeviceSettingItem> list);

    void showLoading();

    void hideLoading();

    /**
     * A feature's permission request came back: type is the request code, state its result.
     */
    void onFeatureAction(int type, int state);

    /**
     * Shows the novice guide, page 1 or 2.
     */
    void showNoviceGuide(int type);
}
