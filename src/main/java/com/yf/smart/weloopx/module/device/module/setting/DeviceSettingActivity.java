/*
 * Builds the device settings screen from stored values and writes each change back as soon as it
 * is made. autoSync and runningTrack go through DeviceSettingManager; weather push goes into the
 * DeviceManager preferences and is announced with a SyncWeatherSwitchEvent. The city row opens
 * SelectCityActivity; when that returns RESULT_CITY_CHANGED, the screen redraws the city and posts
 * a RequestLocationEvent.
 */
package com.yf.smart.weloopx.module.device.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.yf.gattlib.core.DeviceManager;
import com.yf.lib.event.EventBus;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.device.setting.model.DeviceSettingKey;
import com.yf.smart.weloopx.device.setting.model.DeviceSettingManager;
import com.yf.smart.weloopx.event.RequestLocationEvent;
import com.yf.smart.weloopx.event.SyncWeatherSwitchEvent;
import com.yf.smart.weloopx.module.base.address.SelectCityActivity;
import com.yf.smart.weloopx.module.device.activity.PlainScreenActivity;
import com.yf.smart.weloopx.module.device.widget.OptionToggleButton;
import com.yf.smart.weloopx.module.weather.WeatherModel;

/**
 * The watch's basic settings: auto sync, the running track, weather push to the watch and the
 * weather city (picked in SelectCityActivity, after which the weather is fetched again).
 */
public class DeviceSettingActivity extends PlainScreenActivity {
    /**
     * Request code for the city picker; onActivityResult acts only on this one.
     */
    private static final int REQUEST_CITY = 1;
    /**
     * The result code the picker must return for a change; any other, such as RESULT_CANCELED
     * after back, leaves the city and the weather alone.
     */
    private static final int RESULT_CITY_CHANGED = 1000;
    /**
     * Preference key of the weather push switch; a missing value reads as on.
     */
    private static final String KEY_WEATHER_PUSH = "KEY_WEATHER_PUSH_SWITCH";

    private TextView weatherCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_device_setting);
        DeviceSettingManager manager = DeviceSettingManager.getInstance();

        OptionToggleButton autoSync = findViewById(R.id.btn_auto_sync);
        autoSync.setCheckedFromCode(manager.isAutoSyncEnabled());
        // Each change is written at once; the screen has no save step.
        autoSync.setOnCheckedChangeListener((button, checked) -> manager.setEnabled(DeviceSettingKey.autoSync, checked));

        OptionToggleButton runningTrack = findViewById(R.id.btn_running_track);
        runningTrack.setCheckedFromCode(manager.getItem(DeviceSettingKey.runningTrack).isEnabled());
        runningTrack.setOnCheckedChangeListener((button, checked) -> manager.setEnabled(DeviceSettingKey.runningTrack, checked));

        OptionToggleButton weatherPush = findViewById(R.id.btn_weather_push);
        weatherPush.setCheckedFromCode(DeviceManager.getInstance().getPreferences().getBoolean(KEY_WEATHER_PUSH, true));
        weatherPush.setOnCheckedChangeListener((button, checked) -> {
            // The new state is saved first, then announced on the event bus.
            DeviceManager.getInstance().getPreferences().put(KEY_WEATHER_PUSH, checked);
            EventBus.getInstance().post(new SyncWeatherSwitchEvent(checked));
        });

        weatherCity = findViewById(R.id.tv_weather_city);
        findViewById(R.id.rl_weather_city).setOnClickListener(v ->
                startActivityForResult(new Intent(this, SelectCityActivity.class), REQUEST_CITY));
        showCity();
    }

    /**
     * Shows the city cached in WeatherModel; a null name shows as an empty field.
     */
    private void showCity() {
        String city = WeatherModel.getInstance().getCachedCity().getCityName();
        weatherCity.setText(city == null ? "" : city);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CITY && resultCode == RESULT_CITY_CHANGED) {
            showCity();
            // A city was picked or located in the picker: fetch its weather.
            EventBus.getInstance().post(new RequestLocationEvent(1));
        }
    }
}
