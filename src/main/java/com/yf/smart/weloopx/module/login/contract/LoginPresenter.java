/*
 * Checks the typed account and password, or phone and code, builds a NetEntity and sends it
 * through UserModel, and one LoginCallback turns the answer into view calls. A stored session is
 * checked once, from the constructor. Every result goes through the view field, which cancel sets
 * to null, so every callback returns early after cancel. The last typed account lives in its own
 * preferences file.
 */
package com.yf.smart.weloopx.module.login.contract;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yf.app.common.util.AppInfoUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.ActionCallback;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.UserModel;
import com.yf.smart.weloopx.core.model.net.entity.NetEntity;
import com.yf.smart.weloopx.core.model.net.result.CheckAccessTokenResult;
import com.yf.smart.weloopx.core.security.HashUtils;
import com.yf.smart.weloopx.core.utils.ChannelUtil;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;

/**
 * Signs in by password or by SMS code and keeps the last typed account. When a session is
 * already stored it asks the server whether the token is still valid, and runs the server's
 * official-app check on the answer: a failed check shows the not-official notice, a valid token
 * logs in at once. Results reach the view until cancel drops it.
 */
public class LoginPresenter extends BasePresenter {

    private static final String PREFERENCES = "login";
    private static final String KEY_LAST_ACCOUNT = "last_account";

    /**
     * The application context, so pending requests do not keep the activity alive.
     */
    private Context context;
    /**
     * Set to null by cancel; every path checks it before use, since network answers can arrive
     * after the page is gone.
     */
    private CaptchaView view;

    public LoginPresenter(Context context, CaptchaView view) {
        this.context = context.getApplicationContext();
        this.view = view;
        // isLoggedIn() is true when there is no session.
        if (!UserDataModel.getInstance().isLoggedIn()) {
            checkStoredSession();
        }
    }

    private void checkStoredSession() {
        UserModel.getInstance().checkAccessToken(new ResultCallback<CheckAccessTokenResult>() {
            @Override
            public void onSuccess(CheckAccessTokenResult result) {
                // A null result is dropped just like a dropped view, leaving the user on the login
                // page.
                if (view == null || result == null) {
                    return;
                }
                // The official-app check runs only when the server marks its key store valid, and
                // a failed check takes precedence over a valid token, so no auto-login follows it.
                if (result.isServerKSValid() && !isOfficialApp(result)) {
                    view.showNotOfficialAppDialog();
                } else if ("Y".equals(result.getTokenIsValid())) {
                    view.onAutoLogin();
                }
            }
        });
    }

    /**
     * The server's key store must be the hash of this app's key store and the server's time.
     */
    private boolean isOfficialApp(CheckAccessTokenResult result) {
        // The app's key store and the server's timestamp are joined as strings before hashing, so
        // one key store gives a different expected value for each timestamp.
        String local = HashUtils.hash(AppInfoUtils.getAppKeyStore(context) + result.getTimeStamp());
        // A null key store from the server never matches.
        return local.equals(result.getAppKeyStore());
    }

    public String getLastAccount() {
        // An empty string when nothing has been saved yet.
        return preferences().getString(KEY_LAST_ACCOUNT, "");
    }

    public void saveAccount(String account) {
        preferences().edit().putString(KEY_LAST_ACCOUNT, account).apply();
    }

    public void cancel() {
        view = null;
    }

    public void login(final String account, final String pwd) {
        if (view == null) {
            return;
        }
        // The checks run in order (account, password, network), and the first one that fails shows
        // its toast and stops the login.
        if (TextUtils.isEmpty(account)) {
            view.showToast2(context.getString(R.string.account_empty));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            view.showToast2(context.getString(R.string.please_input_password));
            return;
        }
        if (!isNetworkAvailable()) {
            view.showToast2(context.getString(R.string.net_unuse));
            return;
        }
        // An empty message shows the progress dialog without text until LoginCallback hides it.
        view.showMessage("");
        NetEntity entity = buildLoginEntity(account);
        entity.setPwd(pwd);
        UserModel.getInstance().loginWithPassword(entity, new LoginCallback(account, pwd));
    }

    public void loginWithCheckCode(final String phone, final String code) {
        if (view == null) {
            return;
        }
        if (!isNetworkAvailable()) {
            view.showToast2(context.getString(R.string.net_unuse));
            return;
        }
        view.showMessage("");
        NetEntity entity = buildLoginEntity(phone);
        entity.setCheckCode(code);
        // Passes an empty password, so onLoginSuccess reports an empty string after a code login.
        UserModel.getInstance().loginWithCheckCode(entity, new LoginCallback(phone, ""));
    }

    /**
     * The name is the plain account, which becomes the user key once signed in.
     */
    private NetEntity buildLoginEntity(String account) {
        NetEntity entity = new NetEntity();
        entity.setName(account);
        entity.setAccount(account);
        entity.setClientType(1);
        // The channel id is whatever ChannelUtil looks up under api_key for this context.
        entity.setChannelId(ChannelUtil.getMetaValue(context, "api_key"));
        // No device token or location is sent, only empty strings.
        entity.setDeviceToken("");
        entity.setLongitude("");
        entity.setLatitude("");
        entity.setLoginType(0);
        return entity;
    }

    private SharedPreferences preferences() {
        // A private file of its own that holds only the last account.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Ends the progress, then reports success, the "to register" dialog for an unknown account
     * (code 1029), or the error's text.
     */
    private class LoginCallback extends ActionCallback {
        /**
         * Kept only to hand back to onLoginSuccess.
         */
        private final String account;
        private final String pwd;

        LoginCallback(String account, String pwd) {
            this.account = account;
            this.pwd = pwd;
        }

        @Override
        public void onSuccess() {
            if (view != null) {
                // The progress ends before the outcome is reported, on success and on error alike.
                view.hideProgress();
                view.onLoginSuccess(account, pwd);
            }
        }

        @Override
        public void onError(int errCode, String message) {
            if (view == null) {
                return;
            }
            view.hideProgress();
            // Only 1029 leads to the register offer; every other code is turned into text by
            // getErrorMessage together with the server's message.
            if (errCode == 1029) {
                view.showRegisterConfirmDialog();
            } else {
                view.showToast2(getErrorMessage(errCode, message));
            }
        }
    }
}
