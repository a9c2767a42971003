/*
 * Binds or changes the user's mobile number through UserModel and reports to PhoneBindingCallback.
 * The callback's needLogin flag tells which server call succeeded. bindPhone picks the call based
 * on whether a password was given, and bindPhoneWithoutPassword can also be called directly. The
 * class also offers a local digits-and-length check for phone input and reads the current account
 * from UserDataModel.
 */
package com.yf.smart.weloopx.module.login.contract;

import android.content.Context;
import android.text.TextUtils;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.ActionCallback;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.UserModel;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneBindingBusiness extends BasePresenter{
    private final String tag = "PhoneBindingBusiness";
    /**
     * Cleared by detachView; every result handler checks it for null before reporting.
     */
    private PhoneBindingCallback callback;
    private Context context;
    public PhoneBindingBusiness(Context context, PhoneBindingCallback callback){
        this.context = context;
        this.callback = callback;
    }

    public void detachView(){
        callback = null;
    }

    /**
     * With a password, this goes through bindMobileWithPassword and reports needLogin = false. Without
     * one, it goes through changePhoneNumber and reports needLogin = true. Nothing is sent if the
     * callback is already detached.
     */
    public void bindPhone(final String mobile, String checkCode, final String password){

        if (null == callback) {
            return;
        }
        if (TextUtils.isEmpty(password)) {
            bindPhoneWithoutPassword(mobile,checkCode);
            return;
        }
        // The login state is sent as text, one higher than stored: state 0 becomes "1" and state 2
        // becomes "3".
        String state = String.valueOf(UserModel.getInstance().getLoginState() + 1);
        UserModel.getInstance().bindMobileWithPassword(mobile, checkCode,password,state, new ActionCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onBindResult(false);
                }
            }

            @Override
            public void onError(int errCode, String errLog) {
                Logger.warn(tag, "runDoAccountBindPhone, onError errCode = " + errCode);
                if (callback != null) {
                    callback.onBindError(getErrorMessage(errCode, errLog));
                }
            }
        });
    }

    /**
     * Unlike bindPhone, this method does not check the callback before sending, so the request
     * still goes out after detachView and its result is then dropped.
     */
    public void bindPhoneWithoutPassword(String mobile, String checkCode){

        UserModel.getInstance().changePhoneNumber(mobile, checkCode,new ActionCallback() {
            @Override
            public void onSuccess() {
                if(callback != null){
                    callback.onBindResult(true);
                }
            }

            @Override
            public void onError(int errCode, String errLog) {
                Logger.warn(tag, "runDoAccountBindPhone, onError errCode = " + errCode);
                if (callback != null){
                    callback.onBindError(getErrorMessage(errCode, errLog));
                }
            }
        });
    }

    /**
     * Requires a current user reader and returns its entity as read, without the new-entity
     * fallback that EditAccountInfoPresenter uses.
     */
    public UserAccountEntity getCurrentUserAccount(){
       return UserDataModel.getInstance().getUserReader().getUserEntity();
    }

    /**
     * Accepts only digits and at most 11 characters: "13800000000" passes, while "+8613800000000"
     * fails on the plus sign.
     */
    public boolean isValidPhone(String phone){
        return isDigitsOnly(phone)&&phone.length()<=11;
    }

    /**
     * Matches the whole string against [0-9]*, so the empty string counts as digits only; the
     * string must not be null, since Pattern.matcher needs a value.
     */
    public boolean isDigitsOnly(String str){
        Pattern numPattern = Pattern.compile("[0-9]*");
        Matcher matcher = numPattern.matcher(str);
        if(!matcher.matches()){
            return false;
        }
        return true;
    }
}
