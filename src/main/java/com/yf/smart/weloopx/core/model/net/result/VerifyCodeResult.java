/*
 * getVerifyCode returns the field as stored, with no fallback of its own.
 */
package com.yf.smart.weloopx.core.model.net.result;

/**
 * The answer to a verify-code request: the code itself when the server hands it back, else empty.
 */
public class VerifyCodeResult extends ServerResult {
    private String verifyCode;

    public String getVerifyCode() {
        return verifyCode;
    }
}
