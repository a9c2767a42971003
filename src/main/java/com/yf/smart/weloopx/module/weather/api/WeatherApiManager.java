package com.yf.smart.weloopx.module.weather.api;

import com.yf.lib.log.Logger;
import com.yf.lib.util.net.HttpHeaderParams;
import com.yf.lib.util.net.SessionTracker;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.net.request.ApiUrls;

import d.aa;
import d.x;

import f.a.a.a_2;
import f.m;

/**
 * Every request sent by the built client gets the device and user header set, plus an access
 * token.
 */
public class WeatherApiManager {

    public m buildRetrofit(){
        Logger.debug("RetrofitAPIManager"," 下载天气的base url  = " + ApiUrls.getPrimaryUriBuilder().toString());
        x httpClient = buildHttpClient();
        m retrofit = new m.a_2().a(ApiUrls.getPrimaryUriBuilder().toString())
                .a(a_2.a())
                .a(httpClient)
                .a();
        return retrofit;
    }

    private x buildHttpClient(){
        // The header values are read once, here, and captured by the interceptor, so a client
        // built earlier keeps sending them until it is rebuilt.
        final HttpHeaderParams params =
                SessionTracker.getInstance().getHeaderParams();
        Logger.debug("RetrofitAPIManager"," 下载天气  header = " + params.toString());
        x.a_2 httpClientBuilder = new x.a_2();
        httpClientBuilder.a(chain -> {
            aa original = chain.a();
            // Only the access token is looked up on every request, so a refreshed token takes
            // effect without rebuilding.
            aa request = original.e()
                    .a("systemType", String.valueOf(params.getSystemType()))
                    .a("releaseType", String.valueOf(params.getReleaseType()))
                    .a("appVersion", String.valueOf(params.getAppVersion()))
                    .a("firmwareType", String.valueOf(params.getFirmwareType()))
                    .a("deviceId", String.valueOf(params.getDeviceId()))
                    .a("userId", String.valueOf(params.getUserId()))
                    .a("firmwareVersion", String.valueOf(params.getFirmwareVersion()))
                    .a("algorithmVersion", String.valueOf(params.getAlgorithmVersion()))
                    .a("gpsFirmwareVersion", String.valueOf(params.getGpsFirmwareVersion()))
                    .a("timezone", String.valueOf(params.getTimezone()))
                    .a("accessToken", UserDataModel.getInstance().getUserReader().getAccessToken())
                    .a(original.b(), original.d())
                    .a();
            Logger.debug("RetrofitAPIManager"," 天气的request = " + request);
            return chain.a(request);
        });
        return httpClientBuilder.a();
    }
}
