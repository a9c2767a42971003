package com.yf.smart.weloopx.core.model;

import android.content.Context;

import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.impl.LoginModelImpl;
import com.yf.smart.weloopx.core.model.net.entity.NetEntity;
import com.yf.smart.weloopx.core.model.net.result.CheckAccessTokenResult;
import com.yf.smart.weloopx.core.model.net.result.VerifyCodeResult;

import java.io.File;

/**
 * Account and login operations. The shared instance is a LoginModelImpl, created lazily on the
 * first getInstance call.
 */
public abstract class UserModel {

    public static UserModel getInstance() {
        return Holder.instance;
    }

    public abstract int getLoginState();

    public abstract void init(Context context);

    public abstract void login(UserAccountEntity user, ActionCallback callback);
    public abstract void logout(ActionCallback callback);
    public abstract void sendRequest(NetEntity request, ActionCallback callback);
    public abstract void submitRequest(final NetEntity request, final ActionCallback callback);

    public abstract void checkAccessToken(ResultCallback<CheckAccessTokenResult> callback);

    public abstract void updateAccount(UserAccountEntity accountEntity, ActionCallback callback);

    /**
     * The downloaded File is delivered only through the callback.
     */
    public abstract void downloadFile(String url, com.yf.smart.weloopx.core.model.net.request.ResultCallback<File> callback);

	public abstract void bindAccount(String action, String type, ActionCallback callback);
    public abstract void bindThirdParty(String name, String userId, String userToken, ActionCallback callback);

    public abstract void verifyCode(String action, String account, String type, String lang, String username, String password, ResultCallback<VerifyCodeResult> callback);
    public abstract void resetPassword(String account, String type, String code, String password, ActionCallback callback);
    public abstract void changePassword(String account, String oldPassword, String newPassword, ActionCallback callback);

    /**
     * The JVM loads this holder class only when getInstance first runs, so LoginModelImpl is
     * constructed exactly once, thread-safely.
     */
    private static class Holder {
        static final UserModel instance = new LoginModelImpl();
    }

}
