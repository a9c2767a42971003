/*
 * Holds the token-check response fields, each starting as an empty string, and tests whether the
 * server granted a usable key store.
 */
package com.yf.smart.weloopx.core.model.net.result;

import android.text.TextUtils;

public class CheckAccessTokenResult extends ServerResult {

    private String tokenIsValid = "";
    private String yfFlag = "";
    private String appKeyStore = "";
    private String timeStamp = "";

    public String getTokenIsValid() {
        return tokenIsValid;
    }

    public void setTokenIsValid(String tokenIsValid) {
        this.tokenIsValid = tokenIsValid;
    }

    public String getYfFlag() {
        return yfFlag;
    }

    public void setYfFlag(String yfFlag) {
        this.yfFlag = yfFlag;
    }

    public String getAppKeyStore() {
        return appKeyStore;
    }

    public void setAppKeyStore(String appKeyStore) {
        this.appKeyStore = appKeyStore;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }


    public boolean isServerKSValid() {
        // True only when tokenIsValid is exactly "Y" and appKeyStore is non-empty. "y" or a null
        // field gives false, since TextUtils.isEmpty treats null as empty.
        if (!TextUtils.isEmpty(tokenIsValid) && tokenIsValid.equals("Y") && !TextUtils.isEmpty(appKeyStore)) {
            return true;
        } else {
            return false;
        }
    }
}
