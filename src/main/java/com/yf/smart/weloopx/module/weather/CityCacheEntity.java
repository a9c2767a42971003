/*
 * A plain holder for a city name and how it was chosen, with a readable toString for logs.
 */
package com.yf.smart.weloopx.module.weather;

/**
 * The stored city and how it was chosen (by the user, by GPS, or none yet).
 */
public class CityCacheEntity {
    /**
     * The defaults, an empty name and NONE, describe a fresh entity with no city chosen; the
     * setters accept any value, null included.
     */
    private String cityName = "";
    private WeatherModel.CityType cityType = WeatherModel.CityType.NONE;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public WeatherModel.CityType getCityType() {
        return cityType;
    }

    public void setCityType(WeatherModel.CityType cityType) {
        this.cityType = cityType;
    }

    @Override
    public String toString() {
        return "CityCacheEntity{cityName='" + cityName + "', cityType=" + cityType + '}';
    }
}
