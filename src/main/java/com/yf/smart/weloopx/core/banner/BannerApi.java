/*
 * Sends the banner HTTP GET request: it builds the request from the banner URL, adds fixed groupid
 * and type query parameters, and passes the JSON response, parsed as BannerDataResult, to the
 * caller's callback asynchronously through xUtils.
 */
package com.yf.smart.weloopx.core.banner;

import com.yf.smart.weloopx.core.model.net.ApiRequest;
import com.yf.smart.weloopx.core.model.net.request.ApiUrls;
import com.yf.smart.weloopx.core.model.net.request.ResultCallback;
import com.yf.smart.weloopx.core.model.net.request.JsonRequestCallback;
import com.yf.smart.weloopx.core.model.net.result.BannerDataResult;

import org.xutils.x;

public class BannerApi {

    public static void requestBanners(ResultCallback<BannerDataResult> callback, boolean forceFetch) {
        ApiRequest apiRequest = ApiRequest.create(ApiUrls.getBannerUrl(forceFetch));
        apiRequest.addQueryStringParameter("groupid", "5");
        apiRequest.addQueryStringParameter("type", "firstgd");
        x.http().get(apiRequest, new JsonRequestCallback<>(BannerDataResult.class, callback));
    }

}
