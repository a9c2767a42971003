package com.yf.smart.weloopx.module.login.contract;

/**
 * Result of PhoneBindingBusiness; needLogin is true only after the changePhoneNumber path.
 */
public interface PhoneBindingCallback {

    void onBindResult(boolean needLogin);

    void onBindError(String errLog);
}
