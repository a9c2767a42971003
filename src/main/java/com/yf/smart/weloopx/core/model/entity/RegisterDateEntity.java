/*
 * Adds the date field to the common ServerResult answer; fetchRegisterDate copies it into the
 * stored user only when it is non-empty.
 */
package com.yf.smart.weloopx.core.model.entity;

import com.yf.smart.weloopx.core.model.net.result.ServerResult;

/**
 * The server's answer to the register-date query: the day the account was made ("yyyy-MM-dd").
 */
public class RegisterDateEntity extends ServerResult {
    private String regDate;

    public String getRegDate() {
        return regDate;
    }
}
