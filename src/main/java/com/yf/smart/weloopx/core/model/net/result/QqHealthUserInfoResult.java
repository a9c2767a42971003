/*
 * Carries the QQ health access token, open id and expiry in seconds beside the envelope fields,
 * read through getters only.
 */
package com.yf.smart.weloopx.core.model.net.result;

/**
 * The QQ health authorisation handed to the binding call: its access token, open id and expiry.
 */
public class QqHealthUserInfoResult extends ServerResult {
    private String accessToken;
    private String openid;
    private long expirationDateInSecond;

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenid() {
        return openid;
    }

    public long getExpirationDateInSecond() {
        return expirationDateInSecond;
    }
}
