package com.yf.smart.weloopx.event;

/**
 * The weather city was located and saved.
 */
public class LocationCityEvent {
}
