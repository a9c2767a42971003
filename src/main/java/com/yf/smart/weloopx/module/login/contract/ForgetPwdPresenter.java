/*
 * Sends a password reset for an account. resetPassword encrypts the password and mobile with a
 * freshly created app key and then calls UserModel.resetPassword. It reports the outcome to
 * ForgetPwdView unless detachView has cleared the view.
 */
package com.yf.smart.weloopx.module.login.contract;

import android.content.Context;

import com.yf.encrypt.EncryptUtil;
import com.yf.smart.weloopx.util.NetworkUtils;
import com.yf.smart.weloopx.core.model.ActionCallback;
import com.yf.smart.weloopx.core.model.UserModel;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;

public class ForgetPwdPresenter extends BasePresenter {

    private Context context;
    private ForgetPwdView view;
    private final String tag = "ForgetPwdPresenter";

    public ForgetPwdPresenter(Context context,ForgetPwdView view){
        this.context = context;
        this.view = view;
    }

    public void detachView(){
        view = null;
    }

    /**
     * The passed account is changed in place, so afterwards its password and mobile hold encrypted
     * text; calling this again with the same object encrypts them a second time.
     */
    public void resetPassword(final UserAccountEntity account){



        final String key = EncryptUtil.createAppKey();
        //use key encrypted password
        String encrypted = EncryptUtil.encrypt(account.getPwd(), key);
        String encryptedMobile = EncryptUtil.encrypt(account.getMobile(), key);
        // The key is set on the account, so it is sent together with the values it encrypted.
        account.setAppKey(key);
        account.setMobile(encryptedMobile);
        account.setPwd(encrypted);
        account.setUserType(0);
        account.setClientType(1);
        UserModel.getInstance().resetPassword(account, new ActionCallback() {
            @Override
            public void onSuccess() {
                if (view != null){
                    view.onResetSuccess();
                }
            }

            @Override
            public void onError(int errCode, String errLog) {
                if (view != null){
                    view.onResetError(NetworkUtils.getErrorMessage(context,errCode,errLog));
                }
            }
        });
    }

}
