/*
 * Abstract entry point for loading one banner entity, shared as a single BannerModelImpl instance,
 * plus a loaded flag that only callers set and read.
 */
package com.yf.smart.weloopx.core.banner;

import com.yf.lib.sport.base.BaseUserModel;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.entity.BannerEntity;

public abstract class BannerModel extends BaseUserModel {

    private boolean loaded;

    /**
     * Holder class idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialization makes that happen once.
     */
    private static class BannerModelHolder {
        static final BannerModel INSTANCE = new BannerModelImpl();
    }

    public static BannerModel getInstance() {
        return BannerModel.BannerModelHolder.INSTANCE;
    }

    public abstract void loadBanners(ResultCallback<BannerEntity> resultCallback, boolean forceFetch);

    public boolean getLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

}
