package com.yf.smart.weloopx.module.weather.api;

import com.yf.smart.weloopx.core.model.net.result.MultiDayWeatherForecastResult;

import f.b.e_2;
import f.b.o;
import f.b_2;

public interface WeatherService {

    /**
     * Fetches the multi-day forecast for one city, sent as cityName.
     */
    @e_2
    @o(a ="wearable/weather!getWeatherDaily.do")
    b_2<MultiDayWeatherForecastResult> getWeatherDaily(@f.b.c_2(a = "cityName") String cityName);

}
