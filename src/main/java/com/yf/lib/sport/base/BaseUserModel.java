/*
 * userId is protected and has no setter here, so subclasses assign it themselves.
 */
package com.yf.lib.sport.base;

/**
 * Base of the models that keep data per user: the id of the user whose data they hold.
 */
public abstract class BaseUserModel {
    protected String userId;

    public String getUserId() {
        return userId;
    }
}
