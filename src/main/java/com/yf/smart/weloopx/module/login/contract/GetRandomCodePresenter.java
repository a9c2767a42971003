/*
 * Fetches an image code for this device. requestRandomCode downloads a file from UserModel keyed
 * by the device serial, decodes it into a Bitmap for GetRandomCodeView, and deletes the downloaded
 * file once it has been handled. The requesting flag lets only one download run at a time and is
 * cleared on every exit path, including detachView.
 */
package com.yf.smart.weloopx.module.login.contract;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.UserModel;
import com.yf.smart.weloopx.core.model.net.request.ResultCallback;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;

import java.io.File;

public final class GetRandomCodePresenter extends BasePresenter {

    private GetRandomCodeView view;
    private Context context;
    /**
     * True from the start of a request until its callback, an early exit or detachView; while it
     * is true, further calls return at once.
     */
    private boolean requesting = false;

    public GetRandomCodePresenter(Context context, GetRandomCodeView view) {
        this.view = view;
        this.context = context;
    }

    public void requestRandomCode() {
        if (requesting || view == null) {
            return;
        }

        requesting = true;

        // The flag is cleared before each early return; otherwise no later request could ever
        // start.
        if (!isNetworkAvailable()) {
            requesting = false;
            view.showToast(context.getString(R.string.net_unuse));
            view.onRandomCodeError();
            return;
        }

        final String serial = getDeviceSerial();
        if (TextUtils.isEmpty(serial)) {
            requesting = false;
            view.onRandomCodeError();
            return;
        }

        UserModel.getInstance().downloadRandomCode(
                serial,
                new ResultCallback<File>() {
                    @Override
                    public void onSuccess(File result) {
                        requesting = false;
                        if (view == null) {
                            // With the view gone, the downloaded file is still removed so it does
                            // not stay behind.
                            if (result != null && result.exists()) {
                                result.delete();
                            }
                            return;
                        }

                        if (result == null) {
                            view.onRandomCodeError();
                            return;
                        }

                        try {
                            // decodeFile returns null for data it cannot decode rather than
                            // throwing, so the view may receive a null bitmap; the catch covers
                            // other exceptions, including any raised by the view callback.
                            final Bitmap bitmap = BitmapFactory.decodeFile(result.getPath());
                            view.onRandomCodeLoaded(bitmap, result.getName(), serial);
                        } catch (Exception e) {
                            view.onRandomCodeError();
                        } finally {
                            if (result.exists()) {
                                result.delete();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errLog) {
                        Logger.error(GetRandomCodePresenter.class.getSimpleName(),"errod:"+errCode);
                        requesting = false;
                        if (view == null) {
                            return;
                        }
                        view.onRandomCodeError();
                    }

                }
        );
    }

    /**
     * Clearing the flag lets a newly attached view request again; a callback still pending then
     * finds view null and only cleans up.
     */
    public void detachView() {
        requesting = false;
        view = null;
    }

    /**
     * 获取设备序列号
     *
     * @return 设备序列号
     */
    private static String getDeviceSerial() {
        return Build.SERIAL;
    }
}
