/*
 * One instance per process, built on the application context. start registers for GPS fixes and,
 * from Android N on, for satellite status, both delivered on the main looper. The callbacks fill
 * in the last fix and the count of satellites used, which getStatus, getLocation and
 * getNumberOfSatellites read, and stop unregisters both. Most methods lock on the instance, so a
 * status read sees the flags in a consistent state.
 */
package com.yf.smart.weloopx.sportfeedback;

import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.yf.lib.log.Logger;

/**
 * The phone's GPS during a ride: started and stopped by the riding feedback, it keeps the last fix
 * and the number of satellites used. Status: -1 searching, -2 GPS off, 2 fix, 0 failed to start.
 */
public class GpsLocationProvider implements LocationListener {
    private static final String TAG = "GpsLocationProvider";
    private static GpsLocationProvider instance;

    private final LocationManager locationManager;
    private boolean locating;
    private boolean failed;
    private Location location;
    private int numberOfSatellites;
    /**
     * Kept as Object and cast back to GnssStatus.Callback only behind the same Android N check
     * that created it.
     */
    private Object gnssCallback;

    private GpsLocationProvider(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized GpsLocationProvider getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, since the instance lives
            // as long as the process.
            instance = new GpsLocationProvider(context.getApplicationContext());
        }
        return instance;
    }

    /** Location updates are asked for on the main looper, whatever thread calls this. */
    public synchronized void start() {
        // If it is already running, or GPS is switched off, nothing happens and the flags stay as
        // they were; in the off case getStatus reports -2.
        if (locating || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return;
        }
        try {
            // At most one update a second, with no minimum distance between updates.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                GnssStatus.Callback callback = new GnssStatus.Callback() {
                    @Override
                    public void onSatelliteStatusChanged(GnssStatus status) {
                        int used = 0;
                        // Counts only the satellites used in the fix, not all of those in view.
                        for (int i = 0; i < status.getSatelliteCount(); i++) {
                            if (status.usedInFix(i)) {
                                used++;
                            }
                        }
                        numberOfSatellites = used;
                    }
                };
                locationManager.registerGnssStatusCallback(callback, new Handler(Looper.getMainLooper()));
                gnssCallback = callback;
            }
            locating = true;
            failed = false;
            // Any fix from an earlier run is dropped, so the status stays -1 until the first new
            // fix arrives.
            location = null;
        } catch (SecurityException e) {
            Logger.warn(TAG, "no location permission: " + e);
            // locating stays false, so a later start tries again.
            failed = true;
        }
    }

    public synchronized void stop() {
        if (!locating) {
            return;
        }
        locationManager.removeUpdates(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && gnssCallback != null) {
            locationManager.unregisterGnssStatusCallback((GnssStatus.Callback) gnssCallback);
        }
        // The last fix and the failed flag are kept, so getLocation still returns the final
        // position after stop.
        gnssCallback = null;
        locating = false;
        numberOfSatellites = 0;
    }

    public synchronized int getStatus() {
        // Checked in this order: GPS off beats a failed start, which beats a fix. E.g. with GPS
        // on, a start refused for lack of permission gives 0, and a running start with no fix yet
        // gives -1.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return -2;
        }
        if (failed) {
            return 0;
        }
        return location != null ? 2 : -1;
    }

    public int getNumberOfSatellites() {
        return numberOfSatellites;
    }

    public synchronized Location getLocation() {
        return location;
    }

    public synchronized boolean isLocating() {
        return locating;
    }

    /** A fix counts with positive latitude and longitude and an accuracy of 80 m or better. */
    public static boolean isValidLocation(Location location) {
        // Both coordinates must be above zero, so any fix at or below 0 latitude or longitude
        // never counts; an accuracy of 50 m passes, 120 m does not.
        return location != null && location.getLatitude() > 0 && location.getLongitude() > 0
                && location.getAccuracy() <= 80;
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        // Every fix is stored unfiltered; callers judge it with isValidLocation.
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
