/*
 * Builds the Retrofit client for weather requests. It uses the primary API URL as the base, Gson
 * for response bodies, and an OkHttp client whose interceptor adds device and session headers to
 * every outgoing call. Header values are captured once when the client is built, while the access
 * token is read again for each request.
 */
package com.yf.smart.weloopx.module.weather.api;

import com.yf.lib.log.Logger;
import com.yf.lib.util.net.HttpHeaderParams;
import com.yf.lib.util.net.SessionTracker;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.net.request.ApiUrls;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WeatherApiManager {

    public Retrofit buildRetrofit(){
        // The log shows the URL before the trailing-slash segment below is appended.
        Logger.debug("RetrofitAPIManager"," 下载天气的base url  = " + ApiUrls.getPrimaryUriBuilder().toString());
        OkHttpClient httpClient = buildHttpClient();
        // Retrofit wants a base URL that ends in "/"; an empty segment adds it when missing.
        return new Retrofit.Builder().baseUrl(ApiUrls.getPrimaryUriBuilder().appendEncodedPath("").toString())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
    }

    private OkHttpClient buildHttpClient(){
        // These values are taken once, when the client is built. Later changes to the session's
        // header params are not seen by this client unless buildRetrofit is called again.
        final HttpHeaderParams params =
                SessionTracker.getInstance().getHeaderParams();
        Logger.debug("RetrofitAPIManager"," 下载天气  header = " + params.toString());
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // Runs for every request made through the client. The header() method replaces any header
        // with the same name rather than adding a second one.
        httpClientBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            // String.valueOf and the "" + concatenation turn a null value into the text "null"
            // instead of dropping the header. Method and body are copied so POST form bodies pass
            // through unchanged.
            Request request = original.newBuilder()
                    .header("systemType", String.valueOf(params.getSystemType()))
                    .header("releaseType", String.valueOf(params.getReleaseType()))
                    .header("appVersion", String.valueOf(params.getAppVersion()))
                    .header("firmwareType", String.valueOf(params.getFirmwareType()))
                    .header("deviceId", String.valueOf(params.getDeviceId()))
                    .header("userId", String.valueOf(params.getUserId()))
                    .header("firmwareVersion", String.valueOf(params.getFirmwareVersion()))
                    .header("algorithmVersion", String.valueOf(params.getAlgorithmVersion()))
                    .header("gpsFirmwareVersion", String.valueOf(params.getGpsFirmwareVersion()))
                    .header("timezone", String.valueOf(params.getTimezone()))
                    .header("accessToken", "" + UserDataModel.getInstance().getAccessToken())
                    .method(original.method(), original.body())
                    .build();
            Logger.debug("RetrofitAPIManager"," 天气的request = " + request);
            return chain.proceed(request);
        });
        return httpClientBuilder.build();
    }
}
