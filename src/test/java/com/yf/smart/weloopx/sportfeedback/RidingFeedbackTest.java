/*
 * Checks the riding exchange between watch and phone. A riding message raised on the watch link is
 * answered with a RidingContext, which the test reads back from the link's received list.
 * Simulated GPS fixes and the GPS provider's on or off state change what that answer reports. One
 * test walks a ride from locating, through two fixes and a measured distance, to GPS off and the
 * end message.
 */
package com.yf.smart.weloopx.sportfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.yf.lib.bluetooth.api.BtCommand;
import com.yf.lib.bluetooth.link.BtLink;
import com.yf.lib.bluetooth.protocol.data.RidingData;
import com.yf.lib.bluetooth.protocol.model.LocationStatus;
import com.yf.lib.bluetooth.protocol.model.SportType;
import com.yf.smart.weloopx.core.model.device.ConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The watch's riding messages reach the riding feedback through the watch link; the phone's GPS
 * state, distance and track go back to the watch and into the track store.
 */
@RunWith(RobolectricTestRunner.class)
public class RidingFeedbackTest {
    /**
     * The shared link: raise plays a watch message in, and getReceived holds what the phone sent
     * back.
     */
    private final BtLink watch = BtLink.getInstance();

    /** What the watch got back for its last riding message. */
    private RidingContext answer() {
        // Idles first so replies posted to the main looper are recorded; with nothing received,
        // the lookup below throws.
        shadowOf(Looper.getMainLooper()).idle();
        List<Object[]> received = watch.getReceived();
        Object[] last = received.get(received.size() - 1);
        // Each entry holds the command, then its JSON payload.
        assertEquals(BtCommand.sendRidingContext, last[0]);
        return RidingContext.fromJson((String) last[1], RidingContext.class);
    }

    /**
     * Fixes differ only in latitude and time; longitude and accuracy are fixed.
     */
    private static Location fix(double latitude, long timeMs) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(121.47);
        location.setAccuracy(8);
        location.setTime(timeMs);
        // Updates are asked for once a second at most, by the fixes' elapsed time.
        location.setElapsedRealtimeNanos(timeMs * 1000000L);
        return location;
    }

    @Test
    public void rideGetsGpsDistanceAndEnds() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS on, the first answers report locating.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ConnectionManager.getInstance();
        watch.setPresent(true);
        // The ride began 60 s ago, in seconds.
        long start = System.currentTimeMillis() / 1000 - 60;

        watch.raise("riding", new RidingData(start, SportType.ride, 0));
        RidingContext context = answer();
        // No fix has arrived yet, so the answer is still locating, with the start time echoed
        // back.
        assertEquals(LocationStatus.locating, context.getLocationStatus());
        assertEquals(start, context.getStartTimeInSecond());

        long now = System.currentTimeMillis();
        // Two fixes 5 s apart and 0.001° of latitude apart, with a riding message between them.
        shadowOf(locationManager).simulateLocation(fix(31.2300, now - 6000));
        shadowOf(Looper.getMainLooper()).idle();
        watch.raise("riding", new RidingData(start, SportType.ride, 0));
        shadowOf(locationManager).simulateLocation(fix(31.2310, now - 1000));
        shadowOf(Looper.getMainLooper()).idle();
        watch.raise("riding", new RidingData(start, SportType.ride, 0));
        context = answer();
        assertEquals(LocationStatus.locatingSuccess, context.getLocationStatus());
        assertEquals(1, context.getStatus());
        // 0.001 degree of latitude is about 111 m.
        assertTrue(context.getDistanceInMeter() > 100 && context.getDistanceInMeter() < 120);
        // The track is kept in the alarm_ preferences under trackPoints, and must hold the second
        // fix's latitude.
        String track = app.getSharedPreferences("alarm_", Context.MODE_PRIVATE).getString("trackPoints", "");
        assertTrue(track, track.contains("31.231"));

        // With GPS off the watch's own distance is taken, once it is a full unit past the phone's.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The watch reports 500 m, well past the phone's roughly 111 m, so its figure is taken.
        watch.raise("riding", new RidingData(start, SportType.ride, 500));
        context = answer();
        assertEquals(LocationStatus.locatingGPSDisable, context.getLocationStatus());
        assertEquals(500, context.getDistanceInMeter());
        // Turning GPS off also leaves no location listener registered.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        // ridingEnd closes the ride: the status is RIDING_END and locating has ended.
        watch.raise("ridingEnd", new RidingData(start, SportType.ride, 500));
        context = answer();
        assertEquals(RidingContext.RIDING_END, context.getStatus());
        assertEquals(LocationStatus.locatingEnd, context.getLocationStatus());
    }
}
