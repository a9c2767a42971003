/*
 * Requests a verification code for a phone number. getVerifyCode runs its checks in this order:
 * view attached, network available, phone non-empty, phone format valid, then uuid, device info
 * and random code present. After these comes the same-number rule. The request is sent through
 * UserModel only when all of them pass. Local failures reach GetVerifyCodeView.onVerifyCodeError
 * with code 0, and server errors other than 1029 reach it with their own codes. Each result is
 * dropped after detachView.
 */
package com.yf.smart.weloopx.module.login.contract;

import android.content.Context;
import android.text.TextUtils;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.util.NetworkUtils;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.UserModel;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.net.result.VerifyCodeResult;
import com.yf.smart.weloopx.core.utils.PhoneUtils;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;

public final class GetVerifyCodePresenter extends BasePresenter {

    private GetVerifyCodeView view;
    private Context context;
    /**
     * Read once in the constructor, so a user reader set later is not seen by the same-number
     * check.
     */
    private UserReaderEntity currentUser;

    public GetVerifyCodePresenter(Context context, GetVerifyCodeView view) {
        this.context = context;
        this.view = view;
        currentUser = UserDataModel.getInstance().getUserReader();
    }

    public void detachView() {
        view = null;
    }

    /**
     * verifyCodeType decides whether an access token is sent: only type "3" includes the stored
     * token, and every other type sends null.
     */
    public void getVerifyCode(String phone, String verifyCodeType, String uuid, String deviceInfo, String randomCode) {
        if (view == null) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            showError(R.string.net_unuse);
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            showError(R.string.account_empty);
            return;
        }

        if (!PhoneUtils.isPhoneNumber(phone)) {
            showError(R.string.input_correct_phone);
            return;
        }

        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(deviceInfo) || TextUtils.isEmpty(randomCode)) {
            showError(R.string.random_error);
            return;
        }

        // A number equal to the stored mobile is rejected only with a session (isLoggedIn() is
        // true when there is none).
        if (!UserDataModel.getInstance().isLoggedIn()) {
            // Entering exactly the stored mobile ends with phone_the_same and no request; a null
            // current user skips this check.
            if (currentUser != null && phone.equals(currentUser.getMobile())) {
                showError(R.string.phone_the_same);
                return;
            }
        }

        if (view != null) {

            view.onRequestStart();

            view.onRequestEnd();

            String accessToken = null;
            if ("3".equals(verifyCodeType)) {
                accessToken = UserDataModel.getInstance().getAccessToken();
            }

            UserModel.getInstance().requestVerifyCode(
                    accessToken, phone, verifyCodeType, deviceInfo, randomCode, uuid,
                    new ResultCallback<VerifyCodeResult>() {
                        @Override
                        public void onSuccess(VerifyCodeResult result) {
                            Logger.debug(GetVerifyCodePresenter.class.getSimpleName(),
                                    " getCheckCode, onSuccess");
                            if (view != null) {
                                view.onVerifyCodeSuccess(result.getVerifyCode());
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Logger.debug(GetVerifyCodePresenter.class.getSimpleName(),
                                    " 获得验证码失败 errorCode  = " + errorCode + ", message = " + message);
                            if (view == null) {
                                Logger.info(GetVerifyCodePresenter.class.getSimpleName(),
                                        " Error!!! 获得验证码P层View Callback 为null");
                                return;
                            }

                            // Error code 1029 is routed to onVerifyCodeTooFrequent; all other
                            // codes go to onVerifyCodeError with a message from getErrorMessage.
                            if (errorCode == 1029) {
                                view.onVerifyCodeTooFrequent();
                            } else {
                                view.onVerifyCodeError(errorCode, getErrorMessage(errorCode, message));
                            }
                        }
                    });
        }
    }

    /**
     * Reports a local validation failure by string resource with errorCode 0, and does nothing
     * once the view is detached.
     */
    private void showError(int msg) {
        if (view != null) {
            view.onVerifyCodeError(0, context.getString(msg));
        }
    }
}
