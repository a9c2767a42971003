/*
 * Loads one banner. It delivers the copy cached under key goal_ad first, then always asks the
 * server. On a non-empty response, the last entry is cached for thirty days and delivered, so the
 * callback may fire twice.
 */
package com.yf.smart.weloopx.core.banner;

import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.entity.BannerEntity;
import com.yf.smart.weloopx.core.model.net.result.BannerDataResult;
import com.yf.smart.weloopx.core.model.storage.cache.CacheManager;

import java.util.concurrent.TimeUnit;

public class BannerModelImpl extends BannerModel {

    @Override
    public void loadBanners(final ResultCallback<BannerEntity> callback, boolean forceFetch) {
        // forceFetch does not skip this cached result; it is only passed on to the URL builder.
        BannerEntity bannerListOld = (BannerEntity) CacheManager.getInstance().get("goal_ad");
        if(bannerListOld != null) {
            callback.onResult(bannerListOld);
        }
        BannerApi.requestBanners(new com.yf.smart.weloopx.core.model.net.request.ResultCallback<BannerDataResult>() {
            @Override
            public void onSuccess(BannerDataResult result) {
                // An empty list produces no callback at all, and the old cache entry stays in
                // place.
                if(result.getData().size() > 0) {
                    // the last banner of the response is the one that is shown
                    BannerEntity bannerEntity = result.getData().get(result.getData().size() - 1);
                    CacheManager.getInstance().put("goal_ad", bannerEntity, TimeUnit.DAYS.toMillis(30));
                    callback.onResult(bannerEntity);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        }, forceFetch);
    }
}
