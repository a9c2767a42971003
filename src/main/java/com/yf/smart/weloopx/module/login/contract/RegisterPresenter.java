/*
 * Sends an account to UserModel's register request and passes the outcome to the RegisterView it
 * was built with. The callback reads the view field only when the answer arrives. Because cancel
 * clears that field, no report reaches a page that has already gone.
 */
package com.yf.smart.weloopx.module.login.contract;

import android.content.Context;
import android.os.Bundle;

import com.yf.smart.weloopx.core.model.ActionCallback;
import com.yf.smart.weloopx.core.model.UserModel;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;

/**
 * Registers an account (UserModel.register sends the register request) and reports to the view
 * until cancel drops it.
 */
public class RegisterPresenter extends BasePresenter {

    private RegisterView view;

    public RegisterPresenter(Context context, RegisterView view) {
        this.view = view;
    }

    /**
     * The page's arguments; the page itself reads what it needs from them.
     */
    public void init(Bundle args) {
    }

    public void register(UserAccountEntity account) {
        UserModel.getInstance().register(account, new ActionCallback() {
            @Override
            public void onSuccess() {
                // A request still in flight after cancel lands here with a null view, and its
                // outcome is dropped.
                if (view != null) {
                    view.onRegisterSuccess();
                }
            }

            @Override
            public void onError(int errCode, String message) {
                if (view != null) {
                    // The raw code and message pass through the base presenter's getErrorMessage
                    // before the page sees them.
                    view.onRegisterFailed(getErrorMessage(errCode, message));
                }
            }
        });
    }

    public void cancel() {
        view = null;
    }
}
