/*
 * Starts on the login page and swaps whole pages into the single R.id.fl_container slot when the
 * pages ask through switchPage. Each switch builds a fresh fragment and replaces the current one,
 * so nothing is kept to go back to. The progress methods forward to AppActivity's loading dialog
 * under the names the pages call.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.AppActivity;
import com.yf.smart.weloopx.module.login.forgetpwd.ForgetPwdFragment;
import com.yf.smart.weloopx.module.login.forgetpwd.GetRandomCodeFragment;
import com.yf.smart.weloopx.module.login.forgetpwd.LoginFragment;
import com.yf.smart.weloopx.module.login.forgetpwd.RegisterFragment;
import com.yf.smart.weloopx.module.login.forgetpwd.RegisterGetRandomCodeFragment;

/**
 * The sign-in screen: hosts one page at a time (login, the two register steps, the two
 * forgotten-password steps), each a new fragment in one container with no back stack, and the
 * pages' progress dialog.
 */
public class LoginActivity2 extends AppActivity {

    public enum LoginPage {
        LOGIN, REGISTER_GET_RANDOMCODE, REGISTER, FORGETPWD_GET_RANDOMCODE, FORGETPWD
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // On recreation the fragment manager restores the page that was showing, so a fresh login
        // page is added only on the first start.
        if (savedInstanceState == null) {
            switchPage(null, LoginPage.LOGIN, null);
        }
    }

    /**
     * Shows the page "to" with its arguments; "from" is the page the caller leaves.
     */
    public void switchPage(LoginPage from, LoginPage to, Bundle args) {
        Fragment page;
        // Only REGISTER and FORGETPWD receive args; the other pages are created without them.
        switch (to) {
            case REGISTER_GET_RANDOMCODE:
                page = new RegisterGetRandomCodeFragment();
                break;
            case REGISTER:
                page = RegisterFragment.newInstance(args);
                break;
            case FORGETPWD_GET_RANDOMCODE:
                page = new GetRandomCodeFragment();
                break;
            case FORGETPWD:
                page = ForgetPwdFragment.newInstance(args);
                break;
            case LOGIN:
            default:
                page = new LoginFragment();
                break;
        }
        // commitAllowingStateLoss lets a switch run even after the state has been saved, where
        // commit would throw; such a switch can be lost if the activity is then recreated.
        getFragmentManager().beginTransaction().replace(R.id.fl_container, page).commitAllowingStateLoss();
    }

    public void setProgressMessage(String message) {
        setLoadingMessage(message);
    }

    public void showProgress() {
        showLoadingDialog();
    }

    public void hideProgress() {
        dismissLoadingDialog();
    }

    /**
     * showLoading and hideLoading are other names for the same dialog calls.
     */
    public void showLoading() {
        showProgress();
    }

    public void hideLoading() {
        hideProgress();
    }
}
