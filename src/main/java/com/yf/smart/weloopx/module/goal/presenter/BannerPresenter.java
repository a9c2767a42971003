/*
 * Loads a banner through the shared BannerModel and decides whether to pass it to the
 * BannerListener. The server-alpha preference is read once in the constructor and passed on every
 * loadBanners call. dismissBanner sets the model's loaded flag, which later loads check before
 * showing a banner whose id matches the user.
 */
package com.yf.smart.weloopx.module.goal.presenter;

import com.yf.gattlib.core.DeviceManager;
import com.yf.smart.weloopx.core.banner.BannerModel;
import com.yf.smart.weloopx.core.model.ConfigModel;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.entity.BannerEntity;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;

public class BannerPresenter extends BasePresenter {

    private final String tag = BannerPresenter.class.getSimpleName();
    private BannerListener view;
    private boolean isServerAlpha;

    public BannerPresenter(BannerListener view) {
        this.view = view;
        // Read once here, so a change to the preference applies only to presenters created
        // afterwards.
        isServerAlpha = DeviceManager.getInstance().getPreferences().getBoolean("KEY_SERVER_ALPHA", false);
    }

    public void loadBanner() {
        BannerModel.getInstance().loadBanners(new ResultCallback<BannerEntity>() {

            @Override
            public void onSuccess(BannerEntity entity) {
                // A banner whose id does not match the user id is always shown; a matching one is
                // shown only while the model's loaded flag is still false, and dismissBanner sets
                // that flag to true.
                if (!ConfigModel.getInstance().matchesUserId(entity.getId())) {
                    view.onBannerReady(entity);
                } else if (!BannerModel.getInstance().getLoaded()) {
                    view.onBannerReady(entity);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {

            }
        }, isServerAlpha);
    }

    public void dismissBanner() {
        BannerModel.getInstance().setLoaded(true);
    }

    public void onDestroy() {

    }
}
