/*
 * Builds and sends the sport-related HTTP requests: banners by GET, and the labelled sport list
 * and the running career by POST. Each response is parsed from JSON into its result class and
 * handed to the callback. The build methods return URL strings or builders that SportModelImpl
 * uses as cache keys, so they must stay in step with the parameters the request methods send.
 */
package com.yf.smart.weloopx.core.sport;

import android.net.Uri;

import com.yf.smart.weloopx.core.model.net.ApiRequest;
import com.yf.smart.weloopx.core.model.net.request.ApiUrls;
import com.yf.smart.weloopx.core.model.net.request.ResultCallback;
import com.yf.smart.weloopx.core.model.net.request.JsonRequestCallback;
import com.yf.smart.weloopx.core.model.net.result.BannerDataResult;
import com.yf.smart.weloopx.core.model.net.result.LabelsByModelResult;
import com.yf.smart.weloopx.core.model.net.result.RunningCareerResult;

import org.xutils.x;

public class SportApi {

    public static Uri.Builder buildBannerUrl(boolean forceFetch) {
        return ApiUrls.getBannerUrl(forceFetch);
    }

    /**
     * Unlike the request in the banner package, only groupid is sent, with no type parameter.
     */
    public static void requestBanners(ResultCallback<BannerDataResult> callback, boolean forceFetch) {
        ApiRequest apiRequest = ApiRequest.create(ApiUrls.getBannerUrl(forceFetch));
        apiRequest.addQueryStringParameter("groupid", "5");
        x.http().get(apiRequest, new JsonRequestCallback<>(BannerDataResult.class, callback));
    }

    /**
     * SportModelImpl uses the result as a cache key. Values are concatenated without URL encoding,
     * so startDate must not contain & or =.
     */
    public static String buildSportListUrl(String startDate, int indexCount, int dateLevel, int labelMode) {
        return ApiUrls.getLabelsByModeUrl() + "?" + "startdate=" + startDate + "&indexCount=" + indexCount
                + "&dateLevel=" + dateLevel + "&labelMode=" + labelMode;
    }

    public static void requestSportList(String accessToken, String startDate, int indexCount, int dateLevel, int labelMode,
        ResultCallback<LabelsByModelResult> callback) {
        ApiRequest request = ApiRequest.create(ApiUrls.getLabelsByModeUrl());
        request.addBodyParameter("accessToken", accessToken);
        request.addBodyParameter("startDate", startDate);
        // The date goes out under both the startDate and the startdate spelling.
        request.addBodyParameter("startdate", startDate);
        request.addBodyParameter("indexCount", "" + indexCount);
        request.addBodyParameter("dateLevel", "" + dateLevel);
        request.addBodyParameter("labelMode", "" + labelMode);
        x.http().post(request, new JsonRequestCallback<>(LabelsByModelResult.class, callback));
    }

    /**
     * The returned builder is also the base of the statistics cache key in SportModelImpl.
     */
    public static Uri.Builder buildRunningCareerUrl() {
        return ApiUrls.getUserCareerDateUrl();
    }

    public static void requestRunningCareer(String accessToken, ResultCallback<RunningCareerResult> callback) {
        ApiRequest request = ApiRequest.create(ApiUrls.getUserCareerDateUrl());
        request.addBodyParameter("accessToken", accessToken);
        x.http().post(request, new JsonRequestCallback<>(RunningCareerResult.class, callback));
    }

}
