/*
 * Declares login and account operations: registration, password, check-code and third-party login,
 * logout, token checks, password reset and phone binding. LoginModelImpl is the one instance,
 * built lazily by the holder class, and init needs a Context first. Outcomes are reported through
 * ActionCallback or ResultCallback, not through return values.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;

import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.impl.LoginModelImpl;
import com.yf.smart.weloopx.core.model.net.entity.NetEntity;
import com.yf.smart.weloopx.core.model.net.result.CheckAccessTokenResult;
import com.yf.smart.weloopx.core.model.net.result.VerifyCodeResult;

import java.io.File;

public abstract class UserModel {

    public static UserModel getInstance() {
        return Holder.instance;
    }

    /**
     * The login state is an int code rather than a boolean flag.
     */
    public abstract int getLoginState();

    public abstract void init(Context context);

    public abstract void register(UserAccountEntity user, ActionCallback callback);
    public abstract void logout(ActionCallback callback);
    public abstract void loginWithPassword(NetEntity request, ActionCallback callback);
    public abstract void loginWithCheckCode(final NetEntity request, final ActionCallback callback);

    /**
     * Token validity comes back as a CheckAccessTokenResult in the callback.
     */
    public abstract void checkAccessToken(ResultCallback<CheckAccessTokenResult> callback);

    public abstract void resetPassword(UserAccountEntity accountEntity, ActionCallback callback);

    /**
     * The downloaded File is delivered only through the callback.
     */
    public abstract void downloadRandomCode(String deviceInfo, com.yf.smart.weloopx.core.model.net.request.ResultCallback<File> callback);

	public abstract void changePhoneNumber(String mobile, String checkCode, ActionCallback callback);
    public abstract void bindThirdParty(String openId, String loginType, String thirdNickName, ActionCallback callback);

    /**
     * Takes the access token explicitly, together with device info, a random code and a UUID, and
     * delivers a VerifyCodeResult through the callback.
     */
    public abstract void requestVerifyCode(String accessToken, String mobile, String verifyCodeType, String deviceInfo, String randomCode, String uuid, ResultCallback<VerifyCodeResult> callback);
    public abstract void bindMobileWithPassword(String mobile, String checkCode, String password, String loginType, ActionCallback callback);
    public abstract void loginWithThirdParty(String openId, String loginType, String thirdNickName, ActionCallback callback);

    private static class Holder {
        static final UserModel instance = new LoginModelImpl();
    }

}
