/*
 * Builds a GET request on the primary server URI, adds the phone's id, model and OS release as
 * query parameters, and lets xUtils download the answer straight into savePath. The outcome goes
 * to a ResultCallback. Errors and cancellation both reach onFailure with the same code, 1001; only
 * the message tells them apart.
 */
package com.yf.smart.weloopx.core.model.net;

import com.yf.smart.weloopx.core.model.net.request.ApiUrls;
import com.yf.smart.weloopx.core.model.net.request.ResultCallback;

import org.xutils.common.Callback;
import org.xutils.x;

import java.io.File;

/**
 * Downloads the app's dynamic configuration file from the app's server.
 */
public class ConfigApi {

    /** Saves the configuration for this phone at savePath; the callback gets the saved file's path. */
    public static void fetchConfig(String savePath, String deviceId, String model, String osRelease,
                                   final ResultCallback<String> callback) {
        ApiRequest params = ApiRequest.create(ApiUrls.getPrimaryUriBuilder().appendEncodedPath("/config!getAppConfig.do"));
        params.addQueryStringParameter("deviceId", deviceId);
        params.addQueryStringParameter("model", model);
        params.addQueryStringParameter("osVersion", osRelease);
        // Setting a save path makes xUtils write the response body to that file, which is why the
        // inner callback receives a File.
        params.setSaveFilePath(savePath);
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                callback.onSuccess(result.getPath());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // String.valueOf keeps a null throwable from failing here; otherwise the message
                // is the exception's toString.
                callback.onFailure(1001, String.valueOf(ex));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                callback.onFailure(1001, "cancelled");
            }

            // Nothing is left to do here, since success and failure have already been reported.
            @Override
            public void onFinished() {
            }
        });
    }
}
