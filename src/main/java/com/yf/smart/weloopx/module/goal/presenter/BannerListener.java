/*
 * Callback through which a loaded banner is handed to the view.
 */
package com.yf.smart.weloopx.module.goal.presenter;

import com.yf.smart.weloopx.core.model.entity.BannerEntity;

public interface BannerListener {

    void onBannerReady(BannerEntity banner);
}
