/*
 * View that shows a day's data, a progress indicator or an empty state.
 */
package com.yf.smart.weloopx.module.goal.presenter;

import com.yf.smart.weloopx.core.model.entity.device.DailyCacheEntity;

public interface DailyDataView {
    void showData(DailyCacheEntity entity);
    void showProgress();
    void showNoData();
}
