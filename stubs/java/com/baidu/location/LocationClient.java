package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu location SDK's client (the SDK, with its key, native code and remote
 * service, cannot be had), backed by Android's LocationManager and Geocoder. requestLocation
 * listens to the providers the option names; each fix is reverse-geocoded in Chinese on a worker
 * thread and handed to the listeners on the main thread. A request that gets no fix within the
 * time-out, lacks the location permission or cannot be geocoded gives a fix with no city and a
 * diagnostic message.
 */
public class LocationClient {
    private static final int DIAGNOSTIC_NO_PERMISSION = 1;
    private static final int DIAGNOSTIC_TIMEOUT = 2;
    private static final int DIAGNOSTIC_NO_ADDRESS = 3;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;
    private boolean listening;

    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.scanSpan < 1000) {
                stopListening();
            }
            mainHandler.removeCallbacks(timeoutTask);
            geocode(location);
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
    };

    private final Runnable timeoutTask = () -> {
        stopListening();
        fail(DIAGNOSTIC_TIMEOUT, "no location fix within " + option.timeOut + " ms");
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * A listener registered twice is told once.
     */
    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * This only sets the flag, and no fix is sought until requestLocation. The SDK's start
     * launches its location service and begins locating on its own.
     */
    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(timeoutTask);
        stopListening();
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Asks the providers for a fix; does nothing unless the client is started.
     */
    public void requestLocation() {
        mainHandler.post(() -> {
            if (!started || listening) {
                return;
            }
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            try {
                for (String provider : providers()) {
                    if (manager.isProviderEnabled(provider)) {
                        manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0,
                                providerListener, Looper.getMainLooper());
                        listening = true;
                    }
                }
            } catch (SecurityException e) {
                stopListening();
                fail(DIAGNOSTIC_NO_PERMISSION, "no location permission: " + e.getMessage());
                return;
            }
            mainHandler.removeCallbacks(timeoutTask);
            mainHandler.postDelayed(timeoutTask, option.timeOut);
        });
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        if (option.openGps && option.locationMode != LocationClientOption.LocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.locationMode != LocationClientOption.LocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    private void stopListening() {
        if (listening) {
            listening = false;
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(providerListener);
        }
    }

    private void geocode(Location location) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
        // The provider's WGS-84 coordinates go in unchanged, whatever coorType asks for. The SDK
        // converts them to the requested coordinate type.
        BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(), time);
        if (!option.needAddress) {
            deliver(fix, 0, null);
            return;
        }
        new Thread(() -> {
            String error = null;
            try {
                List<Address> addresses = Geocoder.isPresent()
                        ? new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1)
                        : null;
                if (addresses == null || addresses.isEmpty()) {
                    error = "no address for " + location.getLatitude() + "," + location.getLongitude();
                } else {
                    Address address = addresses.get(0);
                    fix.setAddress(address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                            address.getPostalCode(), address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null);
                }
            } catch (Exception e) {
                error = "geocoder failed: " + e;
            }
            deliver(fix, DIAGNOSTIC_NO_ADDRESS, error);
        }, "LocationClient-geocode").start();
    }

    private void fail(int diagnosticType, String message) {
        deliver(new BDLocation(), diagnosticType, message);
    }

    private void deliver(BDLocation fix, int diagnosticType, String error) {
        mainHandler.post(() -> {
            if (!started) {
                return;
            }
            for (BDAbstractLocationListener listener : listeners) {
                if (error != null) {
                    // The locType argument is always 0 here. The SDK passes the location type of
                    // the failed request.
                    listener.onLocDiagnosticMessage(0, diagnosticType, error);
                }
                listener.onReceiveLocation(fix);
            }
        });
    }
}
