/*
 * Implements UserDataModel over a private SharedPreferences file plus AccountDao, and sends server
 * calls through UserNetRequest, storing what the answers carry. init must run first, since every
 * method uses the preferences or DAO it creates. The user and standard rates are read from JSON
 * once and then cached in fields. Saves update field and file together under the class lock.
 * Changing the user key through setRefreshToken or clearUserData posts a listener call with the
 * old key. Network answers come back through relay or inline adapters, which store before telling
 * the caller.
 */
package com.yf.smart.weloopx.core.model.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.yf.lib.util.TimeUtils;
import com.yf.smart.weloopx.core.model.ActionCallback;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.entity.RegisterDateEntity;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.entity.device.StandardRateEntity;
import com.yf.smart.weloopx.core.model.entity.device.VCardGroupEntity;
import com.yf.smart.weloopx.core.model.net.UserNetRequest;
import com.yf.smart.weloopx.core.model.net.result.QqHealthCallBackResult;
import com.yf.smart.weloopx.core.model.net.result.QqHealthUserInfoResult;
import com.yf.smart.weloopx.core.model.net.result.ReturnHeadPicUrlResult;
import com.yf.smart.weloopx.core.model.net.result.StandardRateResult;
import com.yf.smart.weloopx.core.model.net.result.StateResult;
import com.yf.smart.weloopx.core.model.net.result.UserDataResult;
import com.yf.smart.weloopx.core.model.net.result.UserProfileResult;
import com.yf.smart.weloopx.core.model.net.result.WeChatSportBindResult;
import com.yf.smart.weloopx.core.model.net.result.WeChatSportStateResult;
import com.yf.smart.weloopx.core.model.storage.cache.CacheManager;
import com.yf.smart.weloopx.core.model.storage.db.dao.app.AccountDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.user.ParseInfoDao;
import com.yf.smart.weloopx.core.utils.GsonProvider;

import java.util.Calendar;

/**
 * The signed-in user, kept in a preferences file so that it outlives a restart: the user key (the
 * account, named refresh token here), the user, the user id, the V-card and the standard rates. The
 * access token lives in AccountDao, which the login flows write too. A change of user key is told
 * to the UserChangeListener.
 */
public class UserDataModelImpl extends UserDataModel {
    /**
     * Every key used lives in this one file, so clearUserData's clear drops them all, lastSyncTime
     * included.
     */
    private static final String FILE = "user_data";
    private static final String KEY_USER_KEY = "userKey";
    private static final String KEY_USER = "user";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_VCARD = "vCard";
    private static final String KEY_STANDARD_RATE = "standardRate";

    /**
     * The shared instance, so stored JSON uses the same settings as the rest of the app.
     */
    private final Gson gson = GsonProvider.getGson();
    private Context context;
    private SharedPreferences preferences;
    private AccountDao accountDao;
    private UserChangeListener listener;
    /**
     * Filled lazily by getUserReader; null means not read yet, not signed out.
     */
    private UserReaderEntity user;
    /**
     * Filled lazily by getStandardRate in the same way.
     */
    private StandardRateEntity standardRate;

    @Override
    public synchronized void init(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        accountDao = new AccountDao(context);
        // Drops both caches so that a repeated init rereads them from the new preferences.
        user = null;
        standardRate = null;
    }

    @Override
    public void clearUserData() {
        String oldKey;
        // The key is read, the file and token are wiped and the caches dropped under the lock; the
        // listener is told afterwards, outside it.
        synchronized (this) {
            oldKey = getRefreshToken();
            preferences.edit().clear().commit();
            // The access token lives outside the preferences file, so it has to be cleared
            // separately.
            accountDao.saveAccessToken(null);
            user = null;
            standardRate = null;
        }
        // When nobody was signed in, the old key is null too and no call is posted.
        notifyUserChanged(oldKey, null);
    }

    @Override
    public void clearCache() {
        CacheManager.getInstance().clear();
    }

    @Override
    public void setDataListener(UserChangeListener listener) {
        // Holds one listener only: a new one replaces the old, and null turns notices off.
        this.listener = listener;
    }

    @Override
    public String getAccessToken() {
        // Read from AccountDao on every call, not cached, so a token written there by a login flow
        // is seen at once.
        return accountDao.getAccessToken();
    }

    @Override
    public void setAccessToken(String accesstoken) {
        accountDao.saveAccessToken(accesstoken);
    }

    @Override
    public void setToken(String refreshToken) {
        // Behaves exactly like setRefreshToken, including the user-change notice.
        setRefreshToken(refreshToken);
    }

    @Override
    public String getRefreshToken() {
        // Null when no key was ever stored or after clearUserData.
        return preferences.getString(KEY_USER_KEY, null);
    }

    @Override
    public void setRefreshToken(String refreshToken) {
        // The old key is read before the write so the listener gets the previous user; storing the
        // same key again notifies nobody.
        String oldKey = getRefreshToken();
        preferences.edit().putString(KEY_USER_KEY, refreshToken).commit();
        notifyUserChanged(oldKey, refreshToken);
    }

    /**
     * Tells the listener on the main thread after the current task, so that a login flow has
     * stored the new access token and user by the time the session models are bound again.
     */
    private void notifyUserChanged(final String oldKey, String newKey) {
        // Copied to a local so the posted task calls the listener set at call time, even if
        // another replaces it first.
        final UserChangeListener listener = this.listener;
        // TextUtils.equals treats two nulls as equal, so clearing while already signed out posts
        // nothing.
        if (!TextUtils.equals(oldKey, newKey) && listener != null) {
            // Posting to the main looper makes the call run on the main thread even when the
            // change came from a network callback.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onUserChanged(oldKey);
                }
            });
        }
    }

    @Override
    public void setUserIdLong(long userId) {
        // commit writes synchronously, so the id is on disk when this returns.
        preferences.edit().putLong(KEY_USER_ID, userId).commit();
    }

    @Override
    public long getUserId() {
        // 0 when no id was stored; saveUserData stores only positive ids.
        return preferences.getLong(KEY_USER_ID, 0);
    }

    @Override
    public void setLastSyncTime(long timeInSecond) {
        // Kept in the same file under its own key, so clearUserData resets it to 0.
        preferences.edit().putLong("lastSyncTime", timeInSecond).commit();
    }

    @Override
    public long getLastSyncTime() {
        return preferences.getLong("lastSyncTime", 0);
    }

    @Override
    public String getPhone() {
        // Null rather than a failure when signed out, since getUserReader then gives an empty
        // user.
        return getUserReader().getMobile();
    }

    /** Accounts are made with a mobile number; there is no e-mail address. */
    @Override
    public String getEmail() {
        return null;
    }

    @Override
    public synchronized void setNickname(String nickname) {
        // Read, change and save run under the lock, so another synchronized save cannot slip
        // between them.
        UserReaderEntity reader = getUserReader();
        reader.setNickname(nickname);
        saveUser(reader);
    }

    @Override
    public String getNickname() {
        return getUserReader().getNickname();
    }

    @Override
    public String getAvatarUrl() {
        return getUserReader().getHeadPicAddress();
    }

    /** The stored user, or an empty one when nobody is signed in; never null. */
    @Override
    public synchronized UserReaderEntity getUserReader() {
        // Parsed once per init or clear and then returned as the same object; a change made to it
        // alters the cache but reaches the file only when a save writes it.
        if (user == null) {
            String json = preferences.getString(KEY_USER, null);
            // A stored JSON null or empty text also leads to an empty user below.
            user = json == null ? null : gson.fromJson(json, UserReaderEntity.class);
            if (user == null) {
                user = new UserReaderEntity();
            }
        }
        return user;
    }

    private synchronized void saveUser(UserReaderEntity reader) {
        // The object is kept by reference, so later edits to reader change the cache as well.
        user = reader;
        preferences.edit().putString(KEY_USER, gson.toJson(reader)).commit();
    }

    @Override
    public void fetchUserData(final ResultCallback callback) {
        UserNetRequest.getUserProfile(getAccessToken(), new com.yf.smart.weloopx.core.model.net.request.ResultCallback<UserProfileResult>() {
            @Override
            public void onSuccess(UserProfileResult result) {
                // The profile answer is a UserDataResult, so only its non-empty fields overwrite
                // the stored user, before the caller hears of it.
                saveUserData(result);
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int errCode, String message) {
                callback.onFailure(errCode, message);
            }
        });
    }

    /** Takes the account's profile into the stored user, keeping what only the server gives. */
    @Override
    public synchronized void saveAccount(UserAccountEntity account) {
        // The account is copied into a new reader through JSON, so headPic is left behind and the
        // caller's object is not kept.
        UserReaderEntity reader = gson.fromJson(gson.toJson(account), UserReaderEntity.class);
        UserReaderEntity old = getUserReader();
        // The server-only fields come from the stored user, and a blank mobile falls back to the
        // stored one.
        reader.setHeadPicAddress(old.getHeadPicAddress());
        reader.setRegDate(old.getRegDate());
        if (TextUtils.isEmpty(reader.getMobile())) {
            reader.setMobile(old.getMobile());
        }
        // Credentials are nulled on the copy only, so the caller's account keeps them and the file
        // never holds them.
        reader.setAccessToken(null);
        reader.setPwd(null);
        reader.setCheckCode(null);
        reader.setAppKey(null);
        saveUser(reader);
    }

    @Override
    public void loadAccount(final UserAccountEntity account, final ActionCallback callback) {
        // The caller's account gets the current token for the upload; saveAccount strips it again
        // when storing.
        account.setAccessToken(getAccessToken());
        UserNetRequest.uploadProfile(account, new com.yf.smart.weloopx.core.model.net.request.ResultCallback<ReturnHeadPicUrlResult>() {
            @Override
            public void onSuccess(ReturnHeadPicUrlResult result) {
                // Stored only after the server accepts the upload; a failure leaves the stored
                // user unchanged.
                saveAccount(account);
                // A returned picture address replaces the one saveAccount just carried over;
                // without one, the old address stays.
                if (result != null && !TextUtils.isEmpty(result.getHeadPicUrl())) {
                    UserReaderEntity reader = getUserReader();
                    reader.setHeadPicAddress(result.getHeadPicUrl());
                    saveUser(reader);
                }
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errCode, String message) {
                callback.onFailure(errCode, message);
            }
        });
    }

    /**
     * Stores what a login, register, reset or bind answer says about the user. The access token is
     * taken only when the answer carries one, so an answer without it keeps the session.
     */
    @Override
    public synchronized void saveUserData(UserDataResult data) {
        // A null answer changes nothing, not even the token.
        if (data == null) {
            return;
        }
        if (!TextUtils.isEmpty(data.getAccessToken())) {
            setAccessToken(data.getAccessToken());
        }
        UserReaderEntity reader = getUserReader();
        // Text fields are taken only when non-empty and sizes only when positive, so a partial
        // answer never blanks stored values.
        if (!TextUtils.isEmpty(data.getMobile())) {
            reader.setMobile(data.getMobile());
        }
        if (!TextUtils.isEmpty(data.getNickname())) {
            reader.setNickname(data.getNickname());
        }
        if (!TextUtils.isEmpty(data.getHeadPicAddress())) {
            reader.setHeadPicAddress(data.getHeadPicAddress());
        }
        if (!TextUtils.isEmpty(data.getBirthday())) {
            reader.setBirthday(data.getBirthday());
        }
        if (!TextUtils.isEmpty(data.getRegDate())) {
            reader.setRegDate(data.getRegDate());
        }
        if (data.getStature() > 0) {
            reader.setStature(data.getStature());
        }
        if (data.getWeight() > 0) {
            reader.setWeight(data.getWeight());
        }
        if (data.getCalorieValue() > 0) {
            reader.setStepValue(data.getCalorieValue());
        }
        // Sex alone is copied without a check, so whatever the answer gives replaces the stored
        // value.
        reader.setSex(data.getSex());
        saveUser(reader);
        // The user id is written after the user, and only when positive.
        if (data.getUserId() > 0) {
            setUserIdLong(data.getUserId());
        }
    }

    @Override
    public short getUserHeight() {
        // The int stature is cast to short, which keeps values up to 32767 unchanged.
        return (short) getUserReader().getStature();
    }

    @Override
    public int getUserGender() {
        return getUserReader().getSex();
    }

    @Override
    public VCardGroupEntity getVCardGroup() {
        // Not cached, unlike the user: each call parses the stored JSON again into a new object,
        // or returns null when none was saved.
        String json = preferences.getString(KEY_VCARD, null);
        return json == null ? null : gson.fromJson(json, VCardGroupEntity.class);
    }

    @Override
    public void saveVCardGroup(VCardGroupEntity vCard) {
        preferences.edit().putString(KEY_VCARD, gson.toJson(vCard)).commit();
    }

    /** The stored rates, or an empty set; never null. The same object is handed out each time. */
    @Override
    public synchronized StandardRateEntity getStandardRate() {
        // A stored JSON null or empty text also leads to an empty set below.
        if (standardRate == null) {
            String json = preferences.getString(KEY_STANDARD_RATE, null);
            standardRate = json == null ? null : gson.fromJson(json, StandardRateEntity.class);
            if (standardRate == null) {
                standardRate = new StandardRateEntity();
            }
        }
        return standardRate;
    }

    /**
     * Asks the server for the rates of the days from registration to the day of validTime (ms),
     * merges them into the stored ones, saves them and marks today synced.
     */
    @Override
    public void fetchStandardRate(final long validTime, final ResultCallback<StandardRateEntity> callback) {
        // The server gets the day of validTime as a date string and the number of days back to
        // registration, which together cover the range ending that day.
        final String happenDate = TimeUtils.format(TimeUtils.DATE_FORMAT, validTime);
        UserNetRequest.getStandardRate(getAccessToken(), happenDate, getDayCount(validTime),
                new com.yf.smart.weloopx.core.model.net.request.ResultCallback<StandardRateResult>() {
                    @Override
                    public void onSuccess(StandardRateResult result) {
                        // The answer becomes a run ending on validTime's day; endTimestamp is in
                        // seconds, hence the division by 1000.
                        StandardRateEntity entity = new StandardRateEntity();
                        entity.setStandardRate(result.getStandardRate());
                        entity.setEndTimestamp(validTime / 1000);
                        // The merge changes the cached object in place under the class lock, then
                        // saveStandardRate writes it out; the caller receives only the fetched
                        // run, not the merged one.
                        StandardRateEntity rates = getStandardRate();
                        synchronized (UserDataModelImpl.this) {
                            rates.add(entity);
                        }
                        saveStandardRate(rates);
                        // The sync mark goes to the DAO of the user key current when the answer
                        // arrives.
                        getStandardRateDao().setSynced();
                        callback.onSuccess(entity);
                    }

                    @Override
                    public void onFailure(int errCode, String message) {
                        callback.onFailure(errCode, message);
                    }
                });
    }

    /** Days from the registration day to the given day, both counted; 1 when registration is unknown. */
    private int getDayCount(long dayMs) {
        // Both days come from date strings, so times of day drop out. Registration on the 1st and
        // validTime on the 3rd of a month count 3. A missing or unparsable registration date, or
        // one after the target day, gives 1.
        Calendar first = TimeUtils.parseCalendar(TimeUtils.DATE_FORMAT, getUserReader().getRegDate());
        Calendar last = TimeUtils.parseCalendar(TimeUtils.DATE_FORMAT, TimeUtils.format(TimeUtils.DATE_FORMAT, dayMs));
        if (first == null || last == null || first.after(last)) {
            return 1;
        }
        int days = 1;
        // Walks one calendar day per step until the days meet, counting each.
        while (first.before(last)) {
            first.add(Calendar.DATE, 1);
            days++;
        }
        return days;
    }

    @Override
    public ParseInfoDao getStandardRateDao() {
        // Looked up by the current user key on every call.
        return ParseInfoDao.getInstance(context, getRefreshToken());
    }

    @Override
    public void fetchRegisterDate(final ResultCallback<RegisterDateEntity> callback) {
        UserNetRequest.getRegisterDate(getAccessToken(), new com.yf.smart.weloopx.core.model.net.request.ResultCallback<RegisterDateEntity>() {
            @Override
            public void onSuccess(RegisterDateEntity result) {
                // An empty date is not stored, but the caller still gets the result.
                if (!TextUtils.isEmpty(result.getRegDate())) {
                    UserReaderEntity reader = getUserReader();
                    reader.setRegDate(result.getRegDate());
                    saveUser(reader);
                }
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int errCode, String message) {
                callback.onFailure(errCode, message);
            }
        });
    }

    /** True when there is no session (no access token), as every caller reads it. */
    @Override
    public boolean isLoggedIn() {
        return TextUtils.isEmpty(getAccessToken());
    }

    @Override
    public void bindQqHealth(String openID, QqHealthUserInfoResult info, ResultCallback<StateResult> callback) {
        // This and the bind and state calls below only forward to UserNetRequest and store
        // nothing.
        UserNetRequest.bindQqHealth(openID, info, relay(callback));
    }

    @Override
    public void fetchQqHealthCallback(String openID, ResultCallback<QqHealthCallBackResult> callback) {
        UserNetRequest.getQqHealthCallback(openID, relay(callback));
    }

    @Override
    public synchronized boolean saveStandardRate(StandardRateEntity entity) {
        // The given object becomes the cache; the result is whether commit wrote the file.
        standardRate = entity;
        return preferences.edit().putString(KEY_STANDARD_RATE, gson.toJson(entity)).commit();
    }

    @Override
    public void bindWeChatSport(boolean isBind, String openId, int appId, String secret, long authTime, ResultCallback<WeChatSportBindResult> callback) {
        UserNetRequest.bindWeChatSport(isBind, openId, secret, relay(callback));
    }

    @Override
    public void bindWeChatAccount(boolean isBind, String openId, String secret, ResultCallback<WeChatSportBindResult> callback) {
        // Sends the same bind request as the method above.
        UserNetRequest.bindWeChatSport(isBind, openId, secret, relay(callback));
    }

    @Override
    public void fetchWeChatSportState(boolean isBind, String openId, String secret, ResultCallback<WeChatSportStateResult> callback) {
        UserNetRequest.getWeChatSportState(isBind, openId, secret, relay(callback));
    }

    /** Hands a request's outcome to a model callback. */
    private static <T> com.yf.smart.weloopx.core.model.net.request.ResultCallback<T> relay(final ResultCallback<T> callback) {
        // The network layer's callback type shares the model's name, hence the qualified name.
        // Each outcome passes on unchanged, so a null callback fails when the answer arrives.
        return new com.yf.smart.weloopx.core.model.net.request.ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int errCode, String message) {
                callback.onFailure(errCode, message);
            }
        };
    }
}
