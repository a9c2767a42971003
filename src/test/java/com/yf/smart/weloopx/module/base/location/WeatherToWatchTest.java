/*
 * Drives the host service's location and weather handling through watch "battery" events,
 * simulated GPS fixes and screen-on broadcasts. Each test checks the bytes the watch link receives
 * against layouts rebuilt from the weather that setUp hands to VendorServer. setUp starts the
 * server, marks the watch present, grants location and enables GPS, then creates HostService and
 * records how many commands the link already holds. sent() only looks past that mark, so commands
 * sent while the service started never count. CityGeocoder's static city decides which locality
 * any fix resolves to, and await() advances the main looper and sleeps until background downloads
 * have produced their result.
 */
package com.yf.smart.weloopx.module.base.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.squareup.otto.Subscribe;
import com.yf.gattlib.core.DeviceManager;
import com.yf.lib.bluetooth.api.BtCommand;
import com.yf.lib.bluetooth.api.param.YfBtParamBytes;
import com.yf.lib.bluetooth.link.BtLink;
import com.yf.lib.event.EventBus;
import com.yf.lib.util.TimeUtils;
import com.yf.smart.weloopx.core.model.ConfigModel;
import com.yf.smart.weloopx.core.model.net.result.ForecastWeatherResult;
import com.yf.smart.weloopx.core.utils.GsonProvider;
import com.yf.smart.weloopx.event.LocationCityEvent;
import com.yf.smart.weloopx.event.RequestLocationEvent;
import com.yf.smart.weloopx.module.base.service.HostService;
import com.yf.smart.weloopx.module.weather.WeatherModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.Charset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubserver.VendorServer;
import stubserver.WeatherEndpoints;

/**
 * The location service, run by the host service: the watch's weather request and run messages,
 * a location fix that picks the city, and the hourly refresh on screen-on; the weather the stand-in
 * watch receives is the weather the stub server was given for that city.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherToWatchTest.CityGeocoder.class)
public class WeatherToWatchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * BtLink is a singleton that keeps everything it received across tests, which is why lookups
     * start at sentBefore.
     */
    private final BtLink watch = BtLink.getInstance();
    private ServiceController<HostService> host;
    /**
     * Size of the link's received list just after the service was created; entries below this
     * index are ignored by sent() and by the run test's final wait.
     */
    private int sentBefore;

    /** The test's geocoder: every place lies in the city it is given (none: no address). */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static and volatile so a value set on the test thread is seen by a lookup made on
         * another thread. It is not reset between tests, so each test that depends on it sets it
         * first. null makes getFromLocation return an empty list, which is the no-address case.
         */
        public static volatile String city;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> addresses = new ArrayList<>();
            if (city != null) {
                Address address = new Address(Locale.CHINA);
                address.setAdminArea("广东省");
                address.setLocality(city);
                addresses.add(address);
            }
            return addresses;
        }
    }

    @Before
    public void setUp() {
        VendorServer.start();
        // The weather served for 深圳 has sunrise 06:40, sunset 17:50, two hourly entries and four
        // days. expected24Hours and expected3Days rebuild the bytes from these same numbers, so a
        // change here must be mirrored there.
        WeatherEndpoints.setWeather("深圳", new WeatherEndpoints.CityWeather("shenzhen", "06:40", "17:50", "3")
                .hour(1, 22, 2, 45, 60).hour(2, -3, 3, 300, 65)
                .day(1, 15, 24).day(3, -2, 20).day(7, 12, 18).day(9, 10, 16));
        watch.setPresent(true);
        // Permissions, the location switch and the GPS provider are set before the service is
        // created, so it starts with location available.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setLocationEnabled(true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        host = Robolectric.buildService(HostService.class).create();
        // Recorded after create so anything the service sent while starting is excluded.
        sentBefore = watch.getReceived().size();
    }

    @After
    public void tearDown() {
        // Ends the service each test created; WatchEventsTest shows that a destroyed service no
        // longer reacts to watch events.
        host.destroy();
    }

    @Test
    public void theWatchAsksForWeatherAndGetsTheCachedThenTheFreshWeather() {
        WeatherModel.getInstance().saveCity(WeatherModel.CityType.CHOICE, "深圳");
        // With the cache cleared, the first 24-hour send can only be empty, which the first
        // assertion checks as 158 zero bytes.
        WeatherModel.getInstance().clearCache();

        // After event 0x05 the weather is sent twice, first the cached bytes and then the
        // downloaded ones. Waiting for the 3-day command therefore waits for the download to
        // finish.
        watch.raise("battery", (Object) new byte[]{0, 0x05});
        await(() -> sent(BtCommand.sendWeather3Day) != null);

        List<Object[]> sent = watch.getReceived().subList(sentBefore, watch.getReceived().size());
        // The first command after the mark is the empty 24-hour send, ahead of the fresh data that
        // sent() finds as the last such command.
        assertEquals(BtCommand.sendWeather24H, sent.get(0)[0]);
        assertArrayEquals(new byte[158], ((YfBtParamBytes) sent.get(0)[1]).getData());
        assertArrayEquals(expected24Hours("深圳"), sent(BtCommand.sendWeather24H));
        assertArrayEquals(expected3Days("深圳"), sent(BtCommand.sendWeather3Day));
    }

    @Test
    public void aRunIsTrackedWithItsGoodFixesUntilItEndsAndAnAutoSyncIsDispatched() {
        // Points stored by earlier tests sit in the same preferences, so only the text added after
        // this snapshot is examined.
        String before = track();
        // After 0x02 the 8 m fix is stored and the 120 m one is not. After 0x04 the next 8 m fix
        // is not stored either, so exactly one point results.
        watch.raise("battery", (Object) new byte[]{0, 0x02});
        idle();
        shadowOf(locationManager()).simulateLocation(fix(22.54, 114.05, 8));
        shadowOf(locationManager()).simulateLocation(fix(22.55, 114.06, 120));
        idle();
        watch.raise("battery", (Object) new byte[]{0, 0x04});
        idle();
        shadowOf(locationManager()).simulateLocation(fix(22.56, 114.07, 8));
        idle();

        // Points are newline-separated lines, with latitude and longitude between commas inside a
        // line.
        String[] points = track().substring(before.length()).split("\n");
        assertEquals(1, points.length);
        assertTrue(points[0], points[0].contains(",22.54,114.05,"));

        // 0x06 must end with a daily-data request as the newest command on the link.
        watch.raise("battery", (Object) new byte[]{0, 0x06});
        await(() -> watch.getReceived().size() > sentBefore
                && watch.getReceived().get(watch.getReceived().size() - 1)[0] == BtCommand.getDailyData);
    }

    @Test
    public void aRunSouthAndWestOfZeroIsTracked() {
        String before = track();
        watch.raise("battery", (Object) new byte[]{0, 0x02});
        idle();
        // Negative latitude and longitude keep their signs in the stored point.
        shadowOf(locationManager()).simulateLocation(fix(-33.87, -70.65, 8));
        idle();
        assertTrue(track().substring(before.length()).contains(",-33.87,-70.65,"));
    }

    @Test
    public void anEmptyForecastGivesThePlaceholderAndOnlyTheHoursSentAreCounted() {
        ForecastWeatherResult empty = new ForecastWeatherResult();
        empty.setDataList(new ArrayList<>());
        // With no hours at all, byte 14 (the first byte after the 14-byte header) still holds the
        // placeholder 0x86.
        assertEquals((byte) 0x86, empty.toYfBtParamWeatherFor24H().getData()[14]);

        // Times are in seconds. The three entries are one 7200 s (two hours) old, one for now with
        // weatherId "?", and one for now with weatherId 2. Only the last ends up sent, so the
        // count at byte 13 is 1 and the first hour's code at byte 14 is 2.
        long now = System.currentTimeMillis() / 1000;
        byte[] hours = GsonProvider.getGson().fromJson("{\"cityName\":\"深圳\",\"dataList\":["
                + "{\"time\":" + (now - 7200) + ",\"weatherId\":\"1\"},{\"time\":" + now + ",\"weatherId\":\"?\"},"
                + "{\"time\":" + now + ",\"weatherId\":\"2\",\"temperature\":5}]}", ForecastWeatherResult.class)
                .toYfBtParamWeatherFor24H().getData();
        assertEquals(1, hours[13]);
        assertEquals(2, hours[14]);
    }

    @Test
    public void aFixGivesTheCityWhoseWeatherGoesToTheWatch() {
        WeatherModel.getInstance().saveCity(WeatherModel.CityType.GPS, "北京");
        // The stored GPS city differs from the geocoded one, so the assertions show the fix
        // replaced it. The locality 深圳市 is stored as 深圳, without the trailing 市.
        CityGeocoder.city = "深圳市";
        List<Object> located = new ArrayList<>();
        // Collects LocationCityEvent posts; exactly one is expected for the single fix.
        Object listener = new Object() {
            @Subscribe
            public void onLocated(LocationCityEvent event) {
                located.add(event);
            }
        };
        EventBus.getInstance().register(listener);
        // The request is posted and the looper idled so it is handled before the fix is delivered.
        EventBus.getInstance().post(new RequestLocationEvent(1));
        idle();
        shadowOf(locationManager()).simulateLocation(fix(22.54, 114.05, 8));
        await(() -> sent(BtCommand.sendWeather3Day) != null);
        EventBus.getInstance().unregister(listener);

        assertEquals(WeatherModel.CityType.GPS, WeatherModel.getInstance().getCachedCity().getCityType());
        assertEquals("深圳", WeatherModel.getInstance().getCachedCity().getCityName());
        assertEquals(1, located.size());
        assertArrayEquals(expected24Hours("深圳"), sent(BtCommand.sendWeather24H));
        assertArrayEquals(expected3Days("深圳"), sent(BtCommand.sendWeather3Day));
    }

    @Test
    public void screenOnRefreshesOnlyInAnotherHour() {
        WeatherModel.getInstance().saveCity(WeatherModel.CityType.CHOICE, "深圳");
        // Storing the current hour as the last download hour makes the first screen-on send
        // nothing.
        int hour = TimeUtils.getCurrentHour();
        DeviceManager.getInstance().getPreferences().putInt("KEY_LAST_HOUR_GET_SERVER_WEATHER", hour);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertNull(sent(BtCommand.sendWeather24H));

        // (hour + 1) % 24 is always a different hour, with 23 wrapping to 0, so this screen-on
        // downloads and sends again.
        DeviceManager.getInstance().getPreferences().putInt("KEY_LAST_HOUR_GET_SERVER_WEATHER", (hour + 1) % 24);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        await(() -> sent(BtCommand.sendWeather3Day) != null);
        assertArrayEquals(expected24Hours("深圳"), sent(BtCommand.sendWeather24H));
    }

    @Test
    public void failuresKeepTheCachedWeather() {
        WeatherModel.getInstance().saveCity(WeatherModel.CityType.CHOICE, "深圳");
        List<WeatherModel.DownloadStatus> told = new ArrayList<>();
        // The callback receives each download status; SUCCESS here fills the cache with 深圳's
        // weather.
        WeatherModel.getInstance().setDownloadCallback(told::add).download24HourWeather();
        await(() -> told.contains(WeatherModel.DownloadStatus.SUCCESS));

        // A city the server has no weather for gives FAILED, yet the cached weather still names
        // 深圳.
        WeatherModel.getInstance().saveCity(WeatherModel.CityType.CHOICE, "火星");
        told.clear();
        WeatherModel.getInstance().setDownloadCallback(told::add).download24HourWeather();
        await(() -> told.contains(WeatherModel.DownloadStatus.FAILED));
        assertEquals("深圳", WeatherModel.getInstance().getCachedWeather().getCityName());

        // a fix with no address keeps the stored city and still refreshes its weather
        WeatherModel.getInstance().saveCity(WeatherModel.CityType.GPS, "深圳");
        // null makes the geocoder return no address for the fix.
        CityGeocoder.city = null;
        EventBus.getInstance().post(new RequestLocationEvent(1));
        idle();
        shadowOf(locationManager()).simulateLocation(fix(22.54, 114.05, 8));
        await(() -> sent(BtCommand.sendWeather3Day) != null);
        assertEquals("深圳", WeatherModel.getInstance().getCachedCity().getCityName());
    }

    /** The 24-hour bytes for the weather set in setUp: city, sun times, offset, then each hour. */
    private static byte[] expected24Hours(String city) {
        // The gb2312 name fills the start of the 14-byte head, and bytes 8 to 11 are then
        // overwritten by the sun times, so a name longer than 8 bytes is cut. 深圳 takes 4 bytes and
        // leaves zeros up to byte 7.
        byte[] name = city.getBytes(Charset.forName("gb2312"));
        byte[] head = Arrays.copyOf(name, 14);
        head[8] = 6;
        head[9] = 40;
        head[10] = 17;
        head[11] = 50;
        // Byte 12 comes from the app's own setting, read at call time, not from the server data.
        head[12] = (byte) ConfigModel.getInstance().getNightRunRiseSetEarly();
        // Byte 13 counts the hour entries that follow, two here.
        head[13] = 2;
        byte[] all = Arrays.copyOf(head, 26);
        // Each hour is six bytes: three single bytes, then the fourth value as two bytes low byte
        // first, then the fifth. 45 becomes 45, 0, and 300 becomes 44, 1 (256 + 44). -3 is the
        // signed byte 0xFD. The total is 14 + 2 × 6 = 26 bytes.
        System.arraycopy(new byte[]{1, 22, 2, 45, 0, 60, 2, -3, 3, (byte) 300, 300 >> 8, 65}, 0, all, 14, 12);
        return all;
    }

    /** The 3-day bytes: city, day count, then month, day, weather code, lowest and highest. */
    private static byte[] expected3Days(String city) {
        // The name is zero-padded to byte 7, the day count 3 sits at byte 8, and three 5-byte days
        // start at byte 9, giving 9 + 3 × 5 = 24 bytes. Only the first three of the four days set
        // in setUp are expected.
        byte[] all = Arrays.copyOf(city.getBytes(Charset.forName("gb2312")), 24);
        all[8] = 3;
        int[][] days = {{1, 15, 24}, {3, -2, 20}, {7, 12, 18}};
        // Dates start at today on the test clock and advance one day each, with Calendar.add
        // rolling over month and year ends. MONTH is zero-based, hence the + 1.
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < 3; i++) {
            int at = 9 + i * 5;
            all[at] = (byte) (day.get(Calendar.MONTH) + 1);
            all[at + 1] = (byte) day.get(Calendar.DAY_OF_MONTH);
            all[at + 2] = (byte) days[i][0];
            all[at + 3] = (byte) days[i][1];
            all[at + 4] = (byte) days[i][2];
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return all;
    }

    /** The bytes of the last such command the watch received in this test, or null. */
    private byte[] sent(BtCommand command) {
        List<Object[]> received = watch.getReceived();
        // Walks backwards from the newest entry down to sentBefore, so the latest matching send
        // wins.
        for (int i = received.size() - 1; i >= sentBefore; i--) {
            if (received.get(i)[0] == command) {
                return ((YfBtParamBytes) received.get(i)[1]).getData();
            }
        }
        return null;
    }

    private String track() {
        // Points are kept under "trackPoints" in the "alarm_" preferences; the result is an empty
        // string when none exist.
        return app.getSharedPreferences("alarm_", Context.MODE_PRIVATE).getString("trackPoints", "");
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Accuracy is in meters, and the time is now so the fix is current.
     */
    private static Location fix(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static void idle() {
        // Runs tasks already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) {
        // Each round moves the looper clock 10 ms so delayed posts run, and sleeps 5 ms of real
        // time so background threads can progress. It gives up after 10 s of wall time, and the
        // final check fails with "timed out".
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set; polling goes on until the condition holds or the
                // deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
