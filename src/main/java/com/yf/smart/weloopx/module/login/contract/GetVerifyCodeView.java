/*
 * Receives verification-code outcomes, including a separate too-frequent case and request
 * start/end signals.
 */
package com.yf.smart.weloopx.module.login.contract;

public interface GetVerifyCodeView {

    void onVerifyCodeError(int errorCode, String message);

    void onVerifyCodeSuccess(String verifyCode);

    void onRequestStart();

    void onRequestEnd();

    void onVerifyCodeTooFrequent();
}
