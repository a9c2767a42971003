/*
 * One application-wide AppModelImpl, built lazily by the holder class on the first getInstance
 * call; callers then pass a Context to init.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;

import com.yf.smart.weloopx.core.model.impl.AppModelImpl;

public abstract class AppModel {

    public static AppModel getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        static final AppModel instance = new AppModelImpl();
    }

    public abstract void init(Context context);

}
