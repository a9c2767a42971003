/*
 * Receives the decoded code image with its file name and device serial, or an error.
 */
package com.yf.smart.weloopx.module.login.contract;

import android.graphics.Bitmap;

import com.yf.smart.weloopx.module.base.mvp.BaseView;

public interface GetRandomCodeView extends BaseView {

    void onRandomCodeLoaded(Bitmap bitmap, String name, String serial);

    void onRandomCodeError();
}
