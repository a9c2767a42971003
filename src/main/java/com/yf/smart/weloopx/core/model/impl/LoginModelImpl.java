/*
 * Implements the account side of the user model by forwarding login, registration, binding, token
 * checks and logout to UserNetRequest. On success it writes the returned user data into the
 * UserDataModel singleton, the account database and the SessionTracker singleton, and only then
 * calls the caller's callback. Network failures pass through unchanged with their code and
 * message. Several calls first check UserDataModel.isLoggedIn() and fail locally with code 1019
 * when it returns true. init must run first, because the login, logout, token check and download
 * paths use the stored context or account database.
 */
package com.yf.smart.weloopx.core.model.impl;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.yf.app.common.util.AppInfoUtils;
import com.yf.lib.util.ByteUtils;
import com.yf.lib.log.Logger;
import com.yf.lib.util.net.SessionTracker;
import com.yf.smart.weloopx.core.security.HashUtils;
import com.yf.smart.weloopx.core.model.ActionCallback;
import com.yf.smart.weloopx.core.model.UserModel;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.exception.BuglyException;
import com.yf.smart.weloopx.core.model.net.UserNetRequest;
import com.yf.smart.weloopx.core.model.net.entity.NetEntity;
import com.yf.smart.weloopx.core.model.net.request.ResultCallback;
import com.yf.smart.weloopx.core.model.net.result.CheckAccessTokenResult;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.core.model.net.result.UserDataResult;
import com.yf.smart.weloopx.core.model.net.result.VerifyCodeResult;
import com.yf.smart.weloopx.core.model.storage.db.dao.app.AccountDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.user.ParseInfoDao;
import com.yf.smart.weloopx.core.utils.FileUtils;

import java.io.File;

import org.xutils.common.Callback;

public class LoginModelImpl extends UserModel {

    /**
     * Set by init. Used for the app key store lookup, the parse-info store and the download cache
     * folder.
     */
    Context context;
    /**
     * Account database created in init. It holds the access token and the login type that
     * getLoginState reads back.
     */
    AccountDao accountDb;

    @Override
    public void init(Context context) {
        this.context = context;
        accountDb = new AccountDao(context);
    }

    @Override
    public void loginWithPassword(final NetEntity netEntity, final ActionCallback callback) {
        // On success the steps run in a fixed order: report the result, store the token, persist
        // the access token and login type 0, save user data, store the optional parse info, set
        // the session ids, and only then notify the caller.
        UserNetRequest.loginWithPassword(context, netEntity, new ResultCallback<UserDataResult>() {
            @Override
            public void onSuccess(UserDataResult result) {
                reportUserData(result,"login");
                // The token stored here is the name sent in the request, not a value from the
                // response.
                UserDataModel.getInstance().setToken(netEntity.getName());
                accountDb.saveAccessToken(result.getAccessToken());
                accountDb.saveLoginType(0);
                // saveUserData runs before saveParseInfo, which selects its store by
                // UserDataModel's refresh token at the moment it is called.
                saveUserData(result);
                // Parse info is optional; a null or empty string skips decoding and storage.
                if (!TextUtils.isEmpty(result.getSaveParseInfo()))
                    saveParseInfo(result.getSaveParseInfo());

                SessionTracker.getInstance().setUserId(result.getUserId());
                SessionTracker.getInstance().setYfFlag(result.getYfFlag());

                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    @Override
    public void loginWithCheckCode(final NetEntity netEntity, final ActionCallback callback) {
        // Same success handling as loginWithPassword; only the request sent differs.
        UserNetRequest.loginWithCheckCode(context, netEntity, new ResultCallback<UserDataResult>() {
            @Override
            public void onSuccess(UserDataResult result) {
                reportUserData(result,"login");
                UserDataModel.getInstance().setToken(netEntity.getName());
                accountDb.saveAccessToken(result.getAccessToken());
                accountDb.saveLoginType(0);
                saveUserData(result);
                if (!TextUtils.isEmpty(result.getSaveParseInfo()))
                    saveParseInfo(result.getSaveParseInfo());

                SessionTracker.getInstance().setUserId(result.getUserId());
                SessionTracker.getInstance().setYfFlag(result.getYfFlag());

                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    @Override
    public void loginWithThirdParty(final String openId, final String type, String thirdNickName, final ActionCallback callback) {
        UserNetRequest.loginWithThirdParty(openId, type, thirdNickName, new ResultCallback<UserDataResult>() {
            @Override
            public void onSuccess(UserDataResult result) {
                reportUserData(result,"loginByThird");
                // The open id is copied from the request into the result so that saveUserData
                // stores it with the rest of the user data.
                result.setOpenId(openId);
                accountDb.saveAccessToken(result.getAccessToken());

                // Maps the provider type string to the stored login type: "2" gives 1, "3" gives
                // 2, and any other value, null included, keeps 0, the same value the password
                // logins store.
                int loginType = 0;
                if("2".equals(type)) {
                    loginType = 1;
                }else if("3".equals(type)) {
                    loginType = 2;
                }
                accountDb.saveLoginType(loginType);
                saveUserData(result);

                // Only the user id reaches SessionTracker on this path; the yfFlag is not set
                // here.
                SessionTracker.getInstance().setUserId(result.getUserId());

                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    @Override
    public void logout(final ActionCallback callback) {
        // When isLoggedIn() returns true (there is no session), this fails with code 1019 and
        // makes no request. The same guard appears in checkAccessToken, bindThirdParty,
        // bindMobileWithPassword and changePhoneNumber.
        if (UserDataModel.getInstance().isLoggedIn()) {
            callback.onFailure(1019, "");
            return;
        }

        // The access token is read from UserDataModel before anything is cleared, so the request
        // carries the current session's token.
        UserNetRequest.logout(UserDataModel.getInstance().getAccessToken(), new ResultCallback<ServerResult>() {
            @Override
            public void onSuccess(ServerResult result) {
                clearLoginState();
                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                // Local state is cleared on failure as well, so the device ends logged out
                // whatever the server answers.
                clearLoginState();
                callback.onFailure(code, msg);
            }
        });
    }

    /**
     * Clears the in-memory user data, nulls the stored access token, clears UserDataModel's cache
     * and resets SessionTracker. The login type in the database is left as it was.
     */
    private void clearLoginState() {
        UserDataModel.getInstance().clearUserData();
        accountDb.saveAccessToken(null);
        UserDataModel.getInstance().clearCache();
        SessionTracker.getInstance().clear();
    }

    @Override
    public void register(UserAccountEntity netEntity, final ActionCallback callback) {
        UserNetRequest.registerUser(netEntity, new ResultCallback<UserDataResult>() {
            @Override
            public void onSuccess(UserDataResult result) {
                Logger.info("LoginModelImpl", "注册手机号返回的结果 =   " + result);
                reportUserData(result,"register");
                // Unlike the login paths, the token here comes from the mobile number in the
                // response.
                UserDataModel.getInstance().setToken(result.getMobile());
                saveUserData(result);
                accountDb.saveLoginType(0);

                SessionTracker.getInstance().setUserId(result.getUserId());

                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    @Override
    public void checkAccessToken(final com.yf.smart.weloopx.core.model.ResultCallback<CheckAccessTokenResult> callback) {
        if (UserDataModel.getInstance().isLoggedIn()) {
            callback.onFailure(1019, "");
            return;
        }

        UserNetRequest.checkAccessToken(UserDataModel.getInstance().getAccessToken(), new ResultCallback<CheckAccessTokenResult>() {
            @Override
            public void onSuccess(CheckAccessTokenResult result) {
                // The key store check runs only when the server marks its value valid. The local
                // key store is joined with the server's timestamp and hashed, and the result is
                // compared with the server's value. A mismatch is only logged, and the caller
                // still receives the result.
                if (result != null && result.isServerKSValid()) {
                    String serverCacheKS = result.getAppKeyStore();
                    String cacheKS = AppInfoUtils.getAppKeyStore(context);
                    String checkMD5 = HashUtils.hash(cacheKS + result.getTimeStamp());
                    if (serverCacheKS.equals(checkMD5)) {
                        Logger.notice("LoginModelImpl", " 是官方的app ");
                    } else {
                        Logger.error("LoginModelImpl"  , " Error !!! 非官方app，服务器返回的校验serverCacheKS =  " + serverCacheKS + "， 本地的校验 = " + cacheKS + result.getTimeStamp() );
                    }
                }

                // The callback can receive a null result. The yfFlag is updated before the
                // callback runs, and only for a non-null result.
                if (result != null) {
                    SessionTracker.getInstance().setYfFlag(result.getYfFlag());
                }
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    /**
     * Each login, register, reset and bind success path hands its result to UserDataModel through
     * this method.
     */
    private void saveUserData(UserDataResult result) {
        UserDataModel.getInstance().saveUserData(result);
    }

    @Override
    public void resetPassword(UserAccountEntity netEntity, final ActionCallback callback) {
        UserNetRequest.resetPassword(netEntity, new ResultCallback<UserDataResult>() {
            @Override
            public void onSuccess(UserDataResult result) {
                reportUserData(result,"resetPassword");
                // As in register, the token comes from the mobile number in the response and the
                // login type is set to 0.
                UserDataModel.getInstance().setToken(result.getMobile());
                saveUserData(result);
                accountDb.saveLoginType(0);

                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    @Override
    public void bindThirdParty(final String openId, final String type, String thirdNickName, final ActionCallback callback) {
        if (UserDataModel.getInstance().isLoggedIn()) {
            callback.onFailure(1019, "");
            return;
        }

        // The open id is sent together with the current access token. The stored login type is not
        // changed by a bind.
        UserNetRequest.bindOpenId(openId, type, UserDataModel.getInstance().getAccessToken(), thirdNickName, new ResultCallback<UserDataResult>() {
            @Override
            public void onSuccess(UserDataResult result) {
                reportUserData(result,"doAccountBindOpenId");
                result.setOpenId(openId);
                saveUserData(result);

                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    @Override
    public void bindMobileWithPassword(final String mobile, String checkCode, String password, String loginType, final ActionCallback callback) {
        if (UserDataModel.getInstance().isLoggedIn()) {
            callback.onFailure(1019, "");
            return;
        }

        UserNetRequest.bindMobileWithPassword(mobile, checkCode, UserDataModel.getInstance().getAccessToken(),
                password, loginType, new ResultCallback<UserDataResult>() {
            @Override
            public void onSuccess(UserDataResult result) {
                reportUserData(result,"doAccountBindPhone");
                // The mobile number from the request overwrites the one in the result before the
                // result is saved.
                result.setMobile(mobile);
                saveUserData(result);

                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    @Override
    public void changePhoneNumber(final String mobile, String checkCode, final ActionCallback callback) {
        if (UserDataModel.getInstance().isLoggedIn()) {
            callback.onFailure(1019, "");
            return;
        }
        UserNetRequest.changePhoneNumber(mobile, checkCode, UserDataModel.getInstance().getAccessToken(), new ResultCallback<UserDataResult>() {
            @Override
            public void onSuccess(UserDataResult result) {
                reportUserData(result,"doChangeBindMobile");
                // As in bindMobileWithPassword, the requested mobile number replaces the one in
                // the result before saving.
                result.setMobile(mobile);
                saveUserData(result);

                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    @Override
    public int getLoginState() {
        // Returns the value stored at login: 0 for the password, check-code, register and reset
        // flows, and 1 or 2 for third-party types "2" and "3".
        return accountDb.getLoginType();
    }

    private void saveParseInfo(String saveParseInfo) {
        // Decodes the string to bytes with ByteUtils and stores them in the parse-info store
        // selected by the current refresh token.
        byte[] data = ByteUtils.decode(saveParseInfo);
        Logger.trace("LoginModelImpl", " parseInfo bytes length = " + data.length);
        ParseInfoDao.getInstance(context, UserDataModel.getInstance().getRefreshToken()).save(data);
    }

    @Override
    public void downloadRandomCode(String deviceInfo, final ResultCallback<File> callback) {
        String target;
        try {
            // Any existing folder is deleted first, so earlier downloads are removed. The new file
            // name is the current time in milliseconds.
            File loginFolder = new File(context.getExternalCacheDir(), "LOGIN_FILE_FOLDER_RANDOM_CODE");
            if (loginFolder.exists()) {
                FileUtils.delete(loginFolder);
            }

            File localFile = new File(loginFolder, System.currentTimeMillis() + "");
            target = localFile.getAbsolutePath();
        } catch (Exception e) {
            callback.onFailure(-1, "");
            return;
        }

        // Only success and error reach the caller's callback; cancellation and the finished event
        // are ignored.
        UserNetRequest.downloadFile(deviceInfo, target, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onFailure(-1, "");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void requestVerifyCode(String accessToken, String mobile, String verifyCodeType, String deviceInfo, String randomCode, String uuid,
                           com.yf.smart.weloopx.core.model.ResultCallback<VerifyCodeResult> callback) {
        // Pass-through: the server result or failure code reaches the caller unchanged, and no
        // local state is written.
        UserNetRequest.requestVerifyCode(accessToken, mobile, verifyCodeType, deviceInfo, randomCode, uuid, new ResultCallback<VerifyCodeResult>() {
            @Override
            public void onSuccess(VerifyCodeResult result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    /**
     * Sends a caught-exception report to Bugly, tagged with the action name, when the result is
     * null or has an empty registration date. Any exception from reporting is swallowed so it
     * cannot interrupt the success path that called it.
     */
    private void reportUserData(UserDataResult userDataResult, String action) {
        try {
            if (userDataResult != null) {
                if (TextUtils.isEmpty(userDataResult.getRegDate())) {
                    CrashReport.postCatchedException(new BuglyException("register date is empty,methodName:"+action+",class:LoginModelImpl,data:"+userDataResult));
                }
            }else {
                CrashReport.postCatchedException(new BuglyException("UserDataResult is empty,methodName:"+action+",class:LoginModelImpl,data:null"));
            }
        }catch (Exception e) {
            e.getMessage();
        }

    }
}
