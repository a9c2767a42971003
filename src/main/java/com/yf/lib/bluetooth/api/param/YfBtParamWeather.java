/*
 * A parameter object for the current weather, filled through setters only; the temperature unit is
 * a short and the other numbers are ints.
 */
package com.yf.lib.bluetooth.api.param;

/**
 * The current weather for watches without the 24-hour forecast.
 */
public class YfBtParamWeather {
    private int weatherCode;
    private int minTemperature;
    private int maxTemperature;
    private short temperatureUnit;
    private String cityName;
    private String weatherDesc;
    private String date;

    /**
     * The code's meaning is set by the receiving side; nothing here checks it.
     */
    public void setWeatherCode(int weatherCode) {
        this.weatherCode = weatherCode;
    }

    public void setMinTemperature(int minTemperature) {
        this.minTemperature = minTemperature;
    }

    public void setMaxTemperature(int maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    /**
     * Kept as a short, unlike the int temperatures.
     */
    public void setTemperatureUnit(short temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setWeatherDesc(String weatherDesc) {
        this.weatherDesc = weatherDesc;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
