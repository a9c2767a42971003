/*
 * RegisterPresenter calls one of these when its register request answers, unless it was cancelled
 * first.
 */
package com.yf.smart.weloopx.module.login.contract;

/**
 * The register page as RegisterPresenter reports to it.
 */
public interface RegisterView {

    /** The account was registered and signed in. */
    void onRegisterSuccess();

    void onRegisterFailed(String msg);
}
