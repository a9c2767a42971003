/*
 * Posts the access token as a form body parameter to the sports-targets URL. JsonRequestCallback
 * then parses the JSON answer into a TargetValueResult and hands it, or the failure, to the
 * caller's callback.
 */
package com.yf.smart.weloopx.core.model.net;

import com.yf.smart.weloopx.core.model.net.request.ApiUrls;
import com.yf.smart.weloopx.core.model.net.request.JsonRequestCallback;
import com.yf.smart.weloopx.core.model.net.request.ResultCallback;
import com.yf.smart.weloopx.core.model.net.result.statistics.TargetValueResult;

import org.xutils.x;

/**
 * The statistics requests to the app's server.
 */
public class StatisticsApi {

    public static void fetchTargetValues(String accessToken, ResultCallback<TargetValueResult> callback) {
        ApiRequest params = ApiRequest.create(ApiUrls.getSportsTargetsUrl());
        params.addBodyParameter("accessToken", accessToken);
        // The call returns at once; the callback runs when xUtils finishes.
        x.http().post(params, new JsonRequestCallback<>(TargetValueResult.class, callback));
    }
}
