/*
 * Declares the logged-in user's data store: tokens, account fields, V-card body data, the standard
 * rate, and bindings to third-party health and sport services. The holder class creates one
 * UserDataModelImpl on the first getInstance call, and init must receive a Context before use.
 * Methods that take a callback report their result through it rather than by return value, and
 * setDataListener registers a UserChangeListener.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;
import android.support.annotation.Nullable;

import com.yf.smart.weloopx.core.model.entity.RegisterDateEntity;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.entity.device.StandardRateEntity;
import com.yf.smart.weloopx.core.model.entity.device.VCardGroupEntity;
import com.yf.smart.weloopx.core.model.impl.UserChangeListener;
import com.yf.smart.weloopx.core.model.impl.UserDataModelImpl;
import com.yf.smart.weloopx.core.model.net.result.QqHealthCallBackResult;
import com.yf.smart.weloopx.core.model.net.result.QqHealthUserInfoResult;
import com.yf.smart.weloopx.core.model.net.result.StateResult;
import com.yf.smart.weloopx.core.model.net.result.UserDataResult;
import com.yf.smart.weloopx.core.model.net.result.WeChatSportBindResult;
import com.yf.smart.weloopx.core.model.net.result.WeChatSportStateResult;
import com.yf.smart.weloopx.core.model.storage.db.dao.user.ParseInfoDao;

public abstract class UserDataModel {

    public static UserDataModel getInstance() {
        return Holder.instance;
    }

    /**
     * In the holder-class idiom the JVM initialises Holder only on first access, so the single
     * instance is built lazily, and only once, without locking.
     */
    private static class Holder {
        static final UserDataModel instance = new UserDataModelImpl();
    }

    public abstract void init(Context context);

    public abstract void clearUserData();

    public abstract void clearCache();

    public abstract void setDataListener(UserChangeListener listener);

    // Token start
    @Nullable
    public abstract String getAccessToken();

    public abstract void setAccessToken(String accesstoken);

    public abstract void setToken(String refreshToken);

    public abstract String getRefreshToken();

    public abstract void setRefreshToken(String refreshToken);

    //Token end

    //user information start,Account
    public abstract void setUserIdLong(long userId);

    public abstract long getUserId();

    /** When the watch was last synced, in seconds; the sync tasks write it on success. */
    public abstract void setLastSyncTime(long timeInSecond);

    public abstract long getLastSyncTime();

    public abstract String getPhone();

    public abstract String getEmail();

    public abstract void setNickname(String nickname);

    public abstract String getNickname();

    public abstract String getAvatarUrl();

    public abstract UserReaderEntity getUserReader();

    /**
     * Takes a raw ResultCallback, so this signature does not fix the type of the delivered result.
     */
    public abstract void fetchUserData(ResultCallback callback);

    public abstract void saveAccount(UserAccountEntity account);

    /**
     * Unlike saveAccount, reports completion through the callback.
     */
    public abstract void loadAccount(UserAccountEntity account, ActionCallback callback);

    public abstract void saveUserData(UserDataResult data);

    //user information end,Account

    // device information start, V-card
    public abstract short getUserHeight();

    /**
     * Gender is an int code and height a short; both belong to the V-card device data.
     */
    public abstract int getUserGender();

    public abstract VCardGroupEntity getVCardGroup();

    public abstract void saveVCardGroup(VCardGroupEntity vCard);
    // device information end, V-card

    // Third information start
    public abstract StandardRateEntity getStandardRate();

    /**
     * validTime is passed along, and the result arrives only through the callback, unlike
     * getStandardRate, which returns directly.
     */
    public abstract void fetchStandardRate(long validTime, ResultCallback<StandardRateEntity> callback);
    // Third information end

    //ParseInfo start

    public abstract ParseInfoDao getStandardRateDao();

    public abstract void fetchRegisterDate(final ResultCallback<RegisterDateEntity> callback);
    //ParseInfo end

    public abstract boolean isLoggedIn();

    /**
     * Binding takes the open ID plus user info from QQ Health and reports a StateResult.
     */
    public abstract void bindQqHealth(String openID, QqHealthUserInfoResult info, final ResultCallback<StateResult> callback);

    public abstract void fetchQqHealthCallback(String openID, final ResultCallback<QqHealthCallBackResult> callback);

    public abstract boolean saveStandardRate(StandardRateEntity entity);

    /**
     * isBind, openId and secret are shared with bindWeChatAccount and fetchWeChatSportState; this
     * variant also carries an app ID and an auth time.
     */
    public abstract void bindWeChatSport(boolean isBind, String openId, int appId, String secret, long authTime, final ResultCallback<WeChatSportBindResult> callback);

    public abstract void bindWeChatAccount(boolean isBind, String openId, String secret, final ResultCallback<WeChatSportBindResult> callback);

    public abstract void fetchWeChatSportState(boolean isBind, String openId, String secret, final ResultCallback<WeChatSportStateResult> callback);
}
