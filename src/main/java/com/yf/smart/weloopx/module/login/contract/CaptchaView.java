/*
 * Callbacks LoginPresenter makes on the login page, each only while the presenter still holds the
 * view.
 */
package com.yf.smart.weloopx.module.login.contract;

/**
 * The login page as LoginPresenter reports to it: progress, toasts, the login's outcome and the
 * dialogs it leads to.
 */
public interface CaptchaView {

    /**
     * Called before every login outcome is reported.
     */
    void hideProgress();

    /** Shows the progress with this message. */
    void showMessage(String message);

    void showToast2(String message);

    /** The stored session is still valid: go on as after a login. */
    void onAutoLogin();

    /**
     * For a code login the password is an empty string.
     */
    void onLoginSuccess(String username, String password);

    void onResetSuccess();

    void openMainPage();

    /** The account is not registered (server code 1029). */
    void showRegisterConfirmDialog();

    /** The server's key-store check says this is not the official app. */
    void showNotOfficialAppDialog();

    void onCaptchaDismissed();
}
