/*
 * Tests SelectCityActivity against the stub server's city and weather data.
 * WeatherToWatchTest.CityGeocoder is installed as a shadow, and tests set its static city field
 * before simulating a fix. setUp gives three cities weather and stores 北京 as the chosen city.
 * open() builds the screen and waits until the list holds at least those three. await() advances
 * the main looper and sleeps so background answers can arrive, and fails after 10 s. Fixes are
 * simulated through the shadow LocationManager once the test has enabled GPS and granted
 * permissions.
 */
package com.yf.smart.weloopx.module.base.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.yf.lib.bluetooth.api.BtCommand;
import com.yf.lib.bluetooth.api.param.YfBtParamBytes;
import com.yf.lib.bluetooth.link.BtLink;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.address.ChinaCityEntity;
import com.yf.smart.weloopx.module.base.location.WeatherToWatchTest;
import com.yf.smart.weloopx.module.base.service.HostService;
import com.yf.smart.weloopx.module.device.module.setting.DeviceSettingActivity;
import com.yf.smart.weloopx.module.device.widget.OptionToggleButton;
import com.yf.smart.weloopx.module.weather.WeatherModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.Charset;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubserver.VendorServer;
import stubserver.WeatherEndpoints;

/** The city picker: the server's city list, search, a pick, a recent city, and the relocation switch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherToWatchTest.CityGeocoder.class)
public class SelectCityActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        VendorServer.start();
        WeatherEndpoints.setWeather("深圳", new WeatherEndpoints.CityWeather("shenzhen", "06:40", "17:50", "3"));
        WeatherEndpoints.setWeather("北京", new WeatherEndpoints.CityWeather("beijing", "07:30", "16:50", "4"));
        WeatherEndpoints.setWeather("乌鲁木齐", new WeatherEndpoints.CityWeather("wulumuqi", "09:40", "18:30", "5"));
        // The stored choice is why 北京 heads the list in the pick test.
        WeatherModel.getInstance().saveCity(WeatherModel.CityType.CHOICE, "北京");
    }

    private SelectCityActivity open() {
        SelectCityActivity activity = Robolectric.buildActivity(SelectCityActivity.class,
                new Intent(app, SelectCityActivity.class)).setup().get();
        StickyListHeadersListView list = activity.findViewById(R.id.lvCity);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        return activity;
    }

    @Test
    public void aCitySearchedAndPickedIsSavedAndReturned() {
        SelectCityActivity activity = open();
        StickyListHeadersListView list = activity.findViewById(R.id.lvCity);
        assertEquals("北京", ((ChinaCityEntity) list.getAdapter().getItem(0)).getCity());

        ((EditText) activity.findViewById(R.id.etSearch)).setText("shen");
        await(() -> list.getAdapter().getCount() == 1);
        // Positions in the wrapped list count header views first, so the first data row sits at
        // getHeaderViewsCount().
        list.getWrappedList().performItemClick(null, list.getHeaderViewsCount(), 0);

        // A pick returns result code 1000 with isChoiceCity, saves the city as a CHOICE, and puts
        // it at the front of the history.
        assertEquals(1000, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isChoiceCity", false));
        assertTrue(activity.isFinishing());
        assertEquals(WeatherModel.CityType.CHOICE, WeatherModel.getInstance().getCachedCity().getCityType());
        assertEquals("深圳", WeatherModel.getInstance().getCachedCity().getCityName());
        assertTrue(WeatherModel.getInstance().getHistoryCity().startsWith("深圳,"));
    }

    @Test
    public void aRecentCityIsShownShortAndSavedByItsFullName() {
        WeatherModel.getInstance().addHistoryCity("乌鲁木齐");
        SelectCityActivity activity = open();
        TextView recent = activity.findViewById(R.id.btn_city1);
        // The four-character name is cut to its first three characters plus "...", but the click
        // saves the full name.
        assertEquals("乌鲁木...", recent.getText().toString());
        recent.performClick();
        assertEquals("乌鲁木齐", WeatherModel.getInstance().getCachedCity().getCityName());
    }

    @Test
    public void relocationAsksPermissionThenSavesTheCityOrTurnsOffOnAnEmptyFix() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SelectCityActivity activity = open();
        OptionToggleButton relocation = activity.findViewById(R.id.btnRelocation);
        TextView current = activity.findViewById(R.id.tvCurCity);
        assertFalse(relocation.isChecked());

        WeatherToWatchTest.CityGeocoder.city = "深圳市";
        relocation.performClick();
        idle(0);
        // Turning relocation on without permission requests it with code 2. Granting and
        // delivering the result then starts locating.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle(0);
        shadowOf(locationManager).simulateLocation(fix());
        // The geocoded "深圳市" loses its 市 suffix and is shown after the auto_location prefix, then
        // saved as a GPS city.
        await(() -> current.getText().toString().equals(activity.getString(R.string.auto_location) + "深圳"));
        assertEquals(WeatherModel.CityType.GPS, WeatherModel.getInstance().getCachedCity().getCityType());
        assertEquals("深圳", WeatherModel.getInstance().getCachedCity().getCityName());
        assertFalse(activity.isFinishing());

        // Unchecking first lets the next click turn the switch on again.
        relocation.setChecked(false);
        // With no city resolved, the switch turns itself back off, the "select" fragment appears
        // and the label shows the failure text.
        WeatherToWatchTest.CityGeocoder.city = null;
        relocation.performClick();
        idle(0);
        shadowOf(locationManager).simulateLocation(fix());
        await(() -> !relocation.isChecked());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("select"));
        assertEquals(activity.getString(R.string.auto_location_failed) + activity.getString(R.string.choice_city_msg),
                current.getText().toString());
    }

    @Test
    public void aLocatedCityAsksForThePermissionBeforeLocating() {
        // A saved GPS city makes the screen request location permission as soon as it opens.
        WeatherModel.getInstance().saveCity(WeatherModel.CityType.GPS, "深圳");
        assertEquals(2, shadowOf(open()).getLastRequestedPermission().requestCode);
    }

    @Test
    public void theSwitchAndItsFixOutlastTheScreenGoingToTheBackground() {
        LocationManager locationManager = gpsOnAndAllowed();
        ActivityController<SelectCityActivity> controller = Robolectric.buildActivity(SelectCityActivity.class,
                new Intent(app, SelectCityActivity.class)).setup();
        StickyListHeadersListView list = controller.get().findViewById(R.id.lvCity);
        await(() -> list.getAdapter() != null);
        // A full stop and restart before the click. The later pause and resume must not reset the
        // switch the fix turned on.
        controller.pause().stop().restart().start().resume();

        OptionToggleButton relocation = controller.get().findViewById(R.id.btnRelocation);
        WeatherToWatchTest.CityGeocoder.city = "深圳市";
        relocation.performClick();
        idle(0);
        shadowOf(locationManager).simulateLocation(fix());
        await(() -> "深圳".equals(WeatherModel.getInstance().getCachedCity().getCityName()));
        controller.pause().resume();
        assertTrue(relocation.isChecked());
    }

    @Test
    public void relocatingThenBackShowsTheCityInTheSettingsAndSendsItsWeather() {
        LocationManager locationManager = gpsOnAndAllowed();
        WeatherEndpoints.setWeather("深圳", new WeatherEndpoints.CityWeather("shenzhen", "06:40", "17:50", "3")
                .hour(1, 22, 2, 45, 60).day(1, 15, 24).day(3, -2, 20).day(7, 12, 18));
        // HostService must exist to forward weather to the link once a city is set.
        Robolectric.buildService(HostService.class).create();
        BtLink.getInstance().setPresent(true);
        DeviceSettingActivity settings = Robolectric.buildActivity(DeviceSettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_weather_city).performClick();
        // The settings screen opens the picker for a result, and that same intent builds the
        // picker.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();

        WeatherToWatchTest.CityGeocoder.city = "深圳市";
        picker.findViewById(R.id.btnRelocation).performClick();
        idle(0);
        shadowOf(locationManager).simulateLocation(fix());
        await(() -> "深圳".equals(WeatherModel.getInstance().getCachedCity().getCityName()));
        int sentBefore = BtLink.getInstance().getReceived().size();
        picker.findViewById(R.id.at_btn_left).performClick();
        // The back button sets the picker's result, and handing it to the settings screen updates
        // its city label.
        shadowOf(settings).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("深圳", ((TextView) settings.findViewById(R.id.tv_weather_city)).getText().toString());

        idle(0);
        shadowOf(locationManager).simulateLocation(fix());
        // The weather packet carries the city name as gb2312 bytes, so only a sendWeather3Day sent
        // after the snapshot whose data starts with those bytes counts.
        byte[] city = "深圳".getBytes(Charset.forName("gb2312"));
        await(() -> {
            List<Object[]> sent = BtLink.getInstance().getReceived();
            return sent.subList(sentBefore, sent.size()).stream().anyMatch(c -> c[0] == BtCommand.sendWeather3Day
                    && Arrays.equals(city, Arrays.copyOf(((YfBtParamBytes) c[1]).getData(), city.length)));
        });
    }

    /**
     * The tests choose the resolved city through CityGeocoder.city. The current time keeps the fix
     * fresh.
     */
    private static Location fix() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.54);
        location.setLongitude(114.05);
        location.setAccuracy(8);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static void idle(long millis) {
        // idle(0) runs only tasks already due, without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        // Each pass advances looper time by 10 ms and sleeps 5 ms of wall time so background
        // threads can answer.
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle(10);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        }
        // Re-evaluates once more, so a condition met on the last pass still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** GPS on and both location permissions granted. */
    private LocationManager gpsOnAndAllowed() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return locationManager;
    }
}
