/*
 * Receives the chart data built from a day's heart-rate samples.
 */
package com.yf.smart.weloopx.module.goal.presenter;

import com.yf.smart.weloopx.module.goal.entity.DynamicHeartRateViewEntity;

public interface HeartRateView {

    void onHeartRateLoaded(DynamicHeartRateViewEntity entity);

}
