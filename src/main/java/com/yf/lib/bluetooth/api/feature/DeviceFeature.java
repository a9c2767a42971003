/*
 * A feature a watch can report, such as the 24-hour forecast.
 */
package com.yf.lib.bluetooth.api.feature;

/**
 * Features a watch reports it supports.
 */
public enum DeviceFeature {
    ForecastWeather24
}
