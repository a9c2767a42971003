/*
 * Both helpers pass through to NetworkUtils. getErrorMessage takes its context from the
 * DeviceManager singleton rather than from a view, so presenters hold no context.
 */
package com.yf.smart.weloopx.module.base.presenter;

import com.yf.gattlib.core.DeviceManager;
import com.yf.smart.weloopx.util.NetworkUtils;

/**
 * Base of the app's presenters: the network check and the error text for a server code, which
 * need no context of their own (the app context is used), and a release hook for the owner to call.
 */
public abstract class BasePresenter {

    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable();
    }

    public String getErrorMessage(int code, String msg) {
        return NetworkUtils.getErrorMessage(DeviceManager.getInstance().getContext(), code, msg);
    }

    /**
     * Drops what the presenter holds. Nothing by default.
     */
    public void release() {
    }
}
