/*
 * Holds one parsed forecast hour with getters only; toString prints every field for logs.
 */
package com.yf.smart.weloopx.core.model.net.result;

import java.io.Serializable;

/**
 * One hour of the 24-hour forecast: its time (epoch seconds), the weather code (a numeric
 * string), temperature, air quality level, AQI and humidity.
 */
public class ForecastWeatherData implements Serializable {
    /**
     * Seconds, not milliseconds: multiply by 1000 before building a Date or comparing with
     * System.currentTimeMillis.
     */
    private long time;
    /**
     * Kept as text, so callers parse the code themselves, as MultiDayWeatherForecastResult does
     * for its days.
     */
    private String weatherId;
    private int temperature;
    private int airQuality;
    private short aqi;
    private int humidity;

    public long getTime() {
        return time;
    }

    public String getWeatherId() {
        return weatherId;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getAirQuality() {
        return airQuality;
    }

    public short getAqi() {
        return aqi;
    }

    public int getHumidity() {
        return humidity;
    }

    @Override
    public String toString() {
        return "ForecastWeatherData{time=" + time + ", weatherId='" + weatherId + "', temperature=" + temperature
                + ", airQuality=" + airQuality + ", aqi=" + aqi + ", humidity=" + humidity + '}';
    }
}
