/*
 * Holds the changing state of one ride, updated through its setters and through addNewLocation,
 * which sums the straight-line distance between consecutive fixes. toString and fromJson both use
 * the shared Gson instance, so every field, private ones included, goes into the JSON.
 */
package com.yf.smart.weloopx.sportfeedback;

import android.location.Location;

import com.yf.lib.bluetooth.protocol.model.LocationStatus;
import com.yf.smart.weloopx.core.utils.GsonProvider;

/**
 * The phone's side of one ride, sent back to the watch and kept as JSON: ride status (0 new,
 * 1 riding, RIDING_END), the location state, satellites, the GPS distance and the last fix.
 */
public class RidingContext {
    public static final int RIDING_END = 2;

    private int status;
    /**
     * A new context starts in the locating state.
     */
    private LocationStatus locationStatus = LocationStatus.locating;
    private long successTimeStampInSecond;
    private long startTimeInSecond;
    /**
     * It has a setter but no getter; it still reaches the JSON.
     */
    private int numberOfSatellite;
    private int distanceInMeter;
    private LocationItem locationItem;

    /** One GPS fix: its time (s) and position. */
    public static class LocationItem {
        private long timestampInSecond;
        private double latitude;
        private double longitude;

        public long getTimestampInSecond() {
            return timestampInSecond;
        }
    }

    /**
     * Generic over the target type, so it parses into any class, not only RidingContext.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        return GsonProvider.getGson().fromJson(json, type);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public LocationStatus getLocationStatus() {
        return locationStatus;
    }

    public void setLocationStatus(LocationStatus locationStatus) {
        this.locationStatus = locationStatus;
    }

    public long getSuccessTimeStampInSecond() {
        return successTimeStampInSecond;
    }

    public void setSuccessTimeStampInSecond(long successTimeStampInSecond) {
        this.successTimeStampInSecond = successTimeStampInSecond;
    }

    public long getStartTimeInSecond() {
        return startTimeInSecond;
    }

    public void setStartTimeInSecond(long startTimeInSecond) {
        this.startTimeInSecond = startTimeInSecond;
    }

    public void setNumberOfSatellite(int numberOfSatellite) {
        this.numberOfSatellite = numberOfSatellite;
    }

    public int getDistanceInMeter() {
        return distanceInMeter;
    }

    public void setDistanceInMeter(int distanceInMeter) {
        this.distanceInMeter = distanceInMeter;
    }

    public LocationItem getLocationItem() {
        return locationItem;
    }

    /** Forgets the last fix, so the next one adds no distance. */
    public void resetGpsItem() {
        // With no last fix, the next call to addNewLocation only records its fix; the stretch
        // between the two fixes is never added.
        locationItem = null;
    }

    /** Adds the way from the last fix to this one, which becomes the last fix. */
    public void addNewLocation(Location location) {
        if (locationItem != null) {
            float[] results = new float[1];
            Location.distanceBetween(locationItem.latitude, locationItem.longitude,
                    location.getLatitude(), location.getLongitude(), results);
            // distanceBetween gives metres as a float, and each step is rounded on its own: 12.6 m
            // adds 13, and a step under 0.5 m adds 0.
            distanceInMeter += Math.round(results[0]);
        }
        LocationItem item = new LocationItem();
        // Location time is in milliseconds since the epoch; this cuts it to whole seconds.
        item.timestampInSecond = location.getTime() / 1000;
        item.latitude = location.getLatitude();
        item.longitude = location.getLongitude();
        locationItem = item;
    }

    @Override
    public String toString() {
        return GsonProvider.getGson().toJson(this);
    }
}
