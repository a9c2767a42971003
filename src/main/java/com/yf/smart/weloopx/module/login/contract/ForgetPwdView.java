/*
 * Receives a password reset's outcome: success, or a readable error message.
 */
package com.yf.smart.weloopx.module.login.contract;

public interface ForgetPwdView {

    void onResetSuccess();
    void onResetError(String error);
}
