/*
 * Abstract facade for a user's sport data, shared as one SportModelImpl instance. init must set it
 * up before the list, statistics, banner and user data calls, since those read the context, token
 * and user id stored there.
 */
package com.yf.smart.weloopx.core.sport;

import android.content.Context;

import com.yf.lib.sport.base.BaseUserModel;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.entity.BannerEntity;
import com.yf.smart.weloopx.core.model.entity.sport.SportItemEntity;
import com.yf.smart.weloopx.core.model.entity.sport.SportStatisticEntity;

import java.util.List;

public abstract class SportModel extends BaseUserModel {

    private static class SportModelHolder {
        static final SportModel INSTANCE = new SportModelImpl();
    }

    public static SportModel getInstance() {
        return SportModel.SportModelHolder.INSTANCE;
    }

    /**
     * Call this before every other method: it creates the user-bound DAOs and keeps the access
     * token that the network requests send.
     */
    public abstract void init(Context context, String accessToken, String userId);

    /**
     * the time is a day timestamp in milliseconds; the implementation formats it as a
     * date
     */
    public abstract void getSportList(int labelMode, long dayTimeInMs, ResultCallback<List<SportItemEntity>> resultCallback, boolean forceFetch);

    public abstract void getSportStatistics(ResultCallback<List<SportStatisticEntity>> resultCallback, boolean forceFetch);

    public abstract void saveUserData(String userData);

    public abstract void getBanners(ResultCallback<List<BannerEntity>> resultCallback, boolean forceFetch);

    public abstract String getUserData();

}
