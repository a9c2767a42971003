/*
 * Holds the Context passed to init and sets an empty default string; init does nothing else.
 */
package com.yf.smart.weloopx.core.model.impl;

import android.content.Context;

import com.yf.smart.weloopx.core.model.AppModel;

public class AppModelImpl extends AppModel {

    private Context appContext;
    private String defaultString;

    @Override
    public void init(Context context) {
        this.appContext = context;
        defaultString = "";
    }
}
