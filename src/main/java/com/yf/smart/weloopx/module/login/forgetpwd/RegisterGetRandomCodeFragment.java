/*
 * Serves as the first registration step: it reuses BaseForgetPwdFragment's views and code-request
 * flow with verify-code type "1" and adds a link back to login. On success it moves LoginActivity2
 * to the REGISTER page, passing along the bundle that the base class supplies.
 */
package com.yf.smart.weloopx.module.login.forgetpwd;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.login.activity.LoginActivity2;
import com.yf.smart.weloopx.module.login.activity.LoginActivity2.LoginPage;

/**
 * 用户注册界面：获取验证码
 */
public class RegisterGetRandomCodeFragment extends BaseForgetPwdFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_register_getrandomcode, container, false);
        bindViews(rootView);

        rootView.findViewById(R.id.tv_click_login).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; this switch only adds the login link.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_click_login:
                ((LoginActivity2) getActivity()).switchPage(LoginPage.REGISTER_GET_RANDOMCODE, LoginPage.LOGIN, null);
                break;
        }
    }

    @Override
    void goToNextStep(Bundle params) {
        // The params bundle goes unchanged to the REGISTER page switch.
        loginActivity.switchPage(LoginPage.REGISTER_GET_RANDOMCODE, LoginPage.REGISTER, params);
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void onSendCodeSuccess(String randomCode) {

    }

    @Override
    public void onLoading() {

    }

    @Override
    String getVerifyCodeType() {
        return "1";
    }

    @Override
    public void onVerifyCodeTooFrequent() {
        super.onVerifyCodeTooFrequent();
    }
}
