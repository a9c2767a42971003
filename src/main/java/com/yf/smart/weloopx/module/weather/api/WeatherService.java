/*
 * Retrofit endpoint for daily weather: one form-encoded POST that sends the city name and parses
 * the reply into a multi-day forecast result.
 */
package com.yf.smart.weloopx.module.weather.api;

import com.yf.smart.weloopx.core.model.net.result.MultiDayWeatherForecastResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface WeatherService {

    @FormUrlEncoded
    @POST("wearable/weather!getWeatherDaily.do")
    Call<MultiDayWeatherForecastResult> getWeatherDaily(@Field("cityName") String cityName);

}
