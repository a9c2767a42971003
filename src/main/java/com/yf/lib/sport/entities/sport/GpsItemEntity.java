/*
 * No setters. Values come from the four-argument constructor, as when SportDetailParser smooths a
 * track, or from Gson, which writes the fields directly after the no-argument constructor leaves
 * them zero.
 */
package com.yf.lib.sport.entities.sport;

import java.io.Serializable;

/**
 * One track point: when (epoch seconds), where (WGS84 degrees) and the altitude in metres.
 */
public class GpsItemEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private long timestampInSecond;
    private double latitude;
    private double longitude;
    /**
     * A float, unlike the double coordinates; smoothing averages only the coordinates and keeps
     * the altitude.
     */
    private float altitude;

    public GpsItemEntity() {
    }

    public GpsItemEntity(long timestampInSecond, double latitude, double longitude, float altitude) {
        this.timestampInSecond = timestampInSecond;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }
}
