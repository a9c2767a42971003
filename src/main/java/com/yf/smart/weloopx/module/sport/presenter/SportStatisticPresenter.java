/*
 * Fetches banners through SportModel and hands each successful result to the view. start() and
 * refresh() both run the same load. destroy() drops the view, so results that arrive later are
 * discarded. The server flag is read from device preferences on every load.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import com.yf.gattlib.core.DeviceManager;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.entity.BannerEntity;
import com.yf.smart.weloopx.core.sport.SportModel;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;

import java.util.List;

/**
 * Loads the sport tab's banners (the cached ones first, then the server's) into its view; a
 * failed load keeps what is shown. The flag picks the test banner server, as the goal tab's
 * banner does.
 */
public class SportStatisticPresenter extends BasePresenter {
    /**
     * Set once in the constructor and cleared by destroy(); callbacks check it, because loads may
     * finish after destroy.
     */
    private SportBannerView view;

    public SportStatisticPresenter(SportBannerView view) {
        this.view = view;
    }

    public void start() {
        loadBanners();
    }

    public void refresh() {
        loadBanners();
    }

    private void loadBanners() {
        // Read anew on every load, so changing the preference affects the next refresh without
        // recreating the presenter.
        boolean alpha = DeviceManager.getInstance().getPreferences().getBoolean("KEY_SERVER_ALPHA", false);
        SportModel.getInstance().getBanners(new ResultCallback<List<BannerEntity>>() {
            @Override
            public void onSuccess(List<BannerEntity> bannerEntities) {
                // Results that arrive after destroy() are ignored, not delivered to a view that is
                // gone.
                if (view != null) {
                    view.showBanners(bannerEntities);
                }
            }
        }, alpha);
    }

    public void destroy() {
        view = null;
    }
}
