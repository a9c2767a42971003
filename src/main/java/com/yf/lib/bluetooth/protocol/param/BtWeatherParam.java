/*
 * Each setter stores its value without checks. The weather id alone is not kept here; it goes to
 * the base class through setWeatherCode.
 */
package com.yf.lib.bluetooth.protocol.param;

import com.yf.lib.bluetooth.api.param.YfBtParamWeather;

/**
 * The current weather with air quality and wind; the weather id is the weather code.
 */
public class BtWeatherParam extends YfBtParamWeather {
    private int temperature;
    private int airQuality;
    /**
     * aqi is a short beside the int airQuality, and the two are set separately.
     */
    private short aqi;
    /**
     * wind and reserved are text stored as given, null included.
     */
    private String wind;
    private String reserved;

    public void setWeatherId(int weatherId) {
        setWeatherCode(weatherId);
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setAirQuality(int airQuality) {
        this.airQuality = airQuality;
    }

    public void setAqi(short aqi) {
        this.aqi = aqi;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }
}
