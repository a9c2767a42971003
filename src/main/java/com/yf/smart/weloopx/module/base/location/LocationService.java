/*
 * Serves as a background service module that answers requests from a connected device, records
 * phone GPS track points while the device reports a run, and keeps weather data downloaded and
 * pushed to the device. Device events arrive through the "battery" listener, whose second payload
 * byte selects run start, run end, weather sending or auto sync. Run events start and stop the GPS
 * listener, which stores filtered points only while the running flag is set. Weather work is a
 * chain of WeatherModel callbacks: locate the city with the Baidu client when needed, download and
 * send 24-hour data, then download and send the multi-day forecast. start() must run first,
 * because it creates the handler and settings the listeners use.
 */
package com.yf.smart.weloopx.module.base.location;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.yf.gattlib.core.DeviceEventDispatcher;
import com.yf.gattlib.core.DeviceManager;
import com.yf.gattlib.core.DeviceDataListener;
import com.yf.gattlib.storage.PreferenceStore;
import com.yf.lib.bluetooth.device.DeviceType;
import com.yf.lib.event.EventBus;
import com.yf.lib.util.TimeUtils;
import com.yf.lib.log.Logger;
import com.squareup.otto.Subscribe;
import com.yf.smart.weloopx.core.model.AlarmModel;
import com.yf.smart.weloopx.core.model.device.ConnectionManager;
import com.yf.smart.weloopx.device.setting.model.DeviceSettingManager;
import com.yf.smart.weloopx.event.CityChangeConfirmEvent;
import com.yf.smart.weloopx.event.LocationCityEvent;
import com.yf.smart.weloopx.event.RequestLocationEvent;
import com.yf.smart.weloopx.event.SyncWeatherSwitchEvent;
import com.yf.smart.weloopx.module.base.sync.ActionDispatcher;
import com.yf.smart.weloopx.module.base.sync.AutoSyncTask;
import com.yf.smart.weloopx.module.base.service.BaseService;
import com.yf.smart.weloopx.module.goal.presenter.SyncDataPresenter;
import com.yf.smart.weloopx.module.goal.presenter.SyncDataView;
import com.yf.smart.weloopx.module.weather.WeatherModel;

public class LocationService implements BaseService, SyncDataView {

    private Context context;
    private LocationManager locationManager;
    private LocationClient locationClient;
    private Handler mHandler;
    /**
     * gpsEnabled records whether GPS updates were requested, so repeated run events don't request
     * them again; running gates whether incoming fixes are stored.
     */
    private boolean gpsEnabled = false, running = false;
    private PreferenceStore mSettings;
    private SyncDataPresenter syncPresenter;

    /**
     * Receives device data for the "battery" command and dispatches on the second byte, so a
     * payload shorter than two bytes is ignored; it relies on mSettings and mHandler, which
     * start() sets before it registers this listener.
     */
    private DeviceDataListener batteryListener = new DeviceDataListener() {
        @Override
        public void onEvent(String cmd, Object... data) {
            if (!"battery".equals(cmd))
                return;

            byte[] bytes = (byte[]) data[0];
            Logger.verbose("LocationService", " batteryListener run ReceiveRequestAction().execute");
            if (bytes.length < 2)
                return;
            // the second byte carries the device's request type
            switch (bytes[1]) {
                case (byte)0x02:
                case (byte)0x03:
                    // running is set before the trajectory switch is checked, so a GPS session
                    // that is already active keeps saving points even when the switch is off.
                    running = true;
                    // The switch is read again on every run event, so a changed setting takes
                    // effect at the next event without a restart.
                    trajectorySwitch = mSettings.getBoolean("KEY_TRAJECTORY_SWITCH", true);
                    Logger.record("LocationService", "跑步：running, isTrajectoryOpen=" + trajectorySwitch + ", isAlreadyOpenGps = " + gpsEnabled);

                    if (!trajectorySwitch) {
                        return;
                    }
                    Logger.warn("LocationService", " 跑步：Running Mode........");
                    // Each run event pushes the automatic stop 180000 ms (3 minutes) out; with
                    // events at 0 s and 100 s, tracking stops at 280 s unless another event or an
                    // end event comes first.
                    mHandler.removeCallbacks(stopTrackTask);
                    mHandler.postDelayed(stopTrackTask, 180000);
                    if ( !gpsEnabled) {
                        // GPS is started on the handler's thread; the gpsEnabled check keeps a
                        // steady stream of run events from adding repeat update requests.
                        mHandler.post(() -> startGpsTracking());
                    }
                    break;
                case (byte)0x04:
                    // Clearing running right away makes the GPS listener drop fixes even before
                    // the posted stop has run.
                    running = false;
                    Logger.record("LocationService", " Running end........");
                    mHandler.post(() -> {
                        mHandler.removeCallbacks(stopTrackTask);
                        stopGpsTracking();
                    });
                    break;
                case (byte)0x05:
                    Logger.error("LocationService", " 接收到设备请求天气的请求");
                    fetchWeather();
                    break;
                case (byte)0x06:
                    Logger.debug("LocationService", " batteryListener, REQUEST_AUTO_SYNC");
                    // Auto sync is dispatched only when the device setting allows it; otherwise
                    // the request is dropped.
                    if(!DeviceSettingManager.getInstance().isAutoSyncEnabled()){
                        Logger.warn("LocationService", " batteryListener, autoSync switch is closed, ignore");
                        return;
                    }
                    ActionDispatcher.getInstance().dispatch(new AutoSyncTask());
                    break;
            }
        }
    };
    private boolean trajectorySwitch;
    /**
     * Runs when no run event has arrived for the timeout set above, ending GPS updates on the
     * handler.
     */
    private Runnable stopTrackTask = new Runnable() {
        @Override
        public void run() {
            stopGpsTracking();
        }
    };

    /**
     * No per-command work is needed; all setup happens in start().
     */
    @Override
    public void onStartCommand(Context context, Intent intent, int flags, int startId) {
    }

    @Override
    public void start(Context context) {
        // Order matters: settings, handler and presenter exist before the device listener,
        // EventBus subscription and screen receiver can call into them.
        this.context = context;
        Logger.info("LocationService", " 开始定位服务 Start location service");
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mSettings = DeviceManager.getInstance().getPreferences();
        mHandler = new Handler();
        syncPresenter = new SyncDataPresenter(this);
        loadTrajectorySwitch();
        DeviceEventDispatcher.getInstance().addListener("battery", batteryListener);
        EventBus.getInstance().register(this);
        registerScreenReceiver();
    }

    @Override
    public void destroy(Context context) {
        DeviceEventDispatcher.getInstance().removeListener("battery", batteryListener);
        stopLocationClient();
        Logger.error("LocationService", " Destroy location service");
        EventBus.getInstance().unregister(this);
        syncPresenter.release();

        // Unregistering a receiver that isn't registered throws on Android, which happens when the
        // weather switch already unregistered it, so the failure is only logged.
        try {
            context.unregisterReceiver(screenReceiver);
        } catch (Exception e){
            Logger.error("LocationService", "onDestroy, exception = " + e);
        }
    }


    /**
     * The SyncDataView callbacks are no-ops; this class uses the presenter only to trigger
     * checkAutoSync.
     */
    @Override
    public void onSyncResult(int result, int errorCode) {

    }

    @Override
    public void onSyncProgress(int resultType, int progress) {

    }

    @Override
    public void onAutoSyncStart() {

    }

    @Override
    public void onSyncRequested() {

    }

    /**
     * Handles a device weather request: sends the cached 24-hour weather, and only on SUCCESS
     * sends the multi-day forecast; whatever that second send reports, refreshWeather then fetches
     * fresh data.
     */
    private void fetchWeather() {
        mHandler.post(() -> {
            WeatherModel.getInstance()
                    .setSyncCallback(status -> {
                        if (status == WeatherModel.SyncStatus.SUCCESS) {
                            // The callback is cleared before the next one is set, so this handler
                            // doesn't fire again for the multi-day send.
                            WeatherModel.getInstance().clearSyncCallback();
                            Logger.info("LocationService", " 天气：发送24小时天气数据成功，下面开始发送多天预报信息数据 ");

                            WeatherModel.getInstance().setSyncCallback(status1 -> {
                                WeatherModel.getInstance().clearSyncCallback();
                                Logger.warn("LocationService", " -------------->  另一个节点     天气：开始选择城市，之后下载天气，然后再次发送");
                                refreshWeather();
                            }).sendMultiDayWeather(true);
                        }
                    })
                    .sendCachedWeather(true);
        });
    }

    /**
     * 验证跑步时轨迹是否开启
     */
    private void loadTrajectorySwitch() {
        trajectorySwitch = mSettings.getBoolean("KEY_TRAJECTORY_SWITCH", true);
    }

    /**
     * Requests GPS updates at most every 1 ms and only after 10 m of movement; without either
     * location permission it returns and leaves gpsEnabled false, so a later run event tries
     * again.
     */
    private void startGpsTracking() {
        Logger.record("LocationService", " 跑步： startLocationTrackForLocal ONLY RUN 1 count");
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 10, gpsListener);
        gpsEnabled = true;
    }
    
    /**
     * Ends GPS updates and clears gpsEnabled so the next run event may start tracking again.
     */
    private void stopGpsTracking() {
        Logger.record("LocationService", "stopLocationTrackForLocal");

        if (locationManager != null) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager.removeUpdates(gpsListener);
        }
        // Updates are removed even when the provider has been disabled meanwhile.
        gpsEnabled = false;
    }


    private LocationListener gpsListener = new LocationListener() {

        // Null fixes and fixes that arrive outside a run are ignored.
        public void onLocationChanged(Location location) {
            if (location == null || !running)
                return;
            Logger.record("LocationService", "跑步： local GPS Location:" + location.getLatitude() + ", " + location.getLongitude());
            saveGpsLocation(location);
        }

        public void onProviderDisabled(String provider) {
        }

        // When the provider turns on, the last known fix is only logged, not saved as a track
        // point.
        public void onProviderEnabled(String provider) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                Logger.info("LocationService", "first local Location:" + location.getLatitude() + ", " + location.getLongitude());
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Stores a track point stamped in Unix seconds (milliseconds / 1000) after two filters:
     * coordinates must pass isValidCoordinate, and reported accuracy must be at most 80 m, so 75 m
     * is kept and 81 m dropped.
     */
    private void saveGpsLocation(Location location) {
        long currentTime = System.currentTimeMillis() / 1000;
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        double altitude = location.getAltitude();
        float accuracy = location.getAccuracy();
        float speed = location.getSpeed();
        
        if (!isValidCoordinate(latitude, longitude)) {
            Logger.notice("LocationService", " 跑步：is not ValidLocation...");
            return;
        }
        if (accuracy > 80) {
            Logger.notice("LocationService", "跑步： location accuracy > 80");
            return;
        }
        // Track points saved here always pass false as the last argument.
        AlarmModel.getInstance().saveTrackPoint(currentTime, latitude, longitude, altitude, accuracy, speed, false);
    }

    /**
     * A point passes only when latitude and longitude are both non-zero, in any hemisphere.
     */
    private boolean isValidCoordinate(double latitude, double longitude) {
        // A latitude of 0 alone is enough to reject the point, even with a valid longitude.
        return latitude != 0 && latitude != Double.MIN_VALUE &&
                longitude != 0 && longitude != Double.MIN_VALUE;
    }


    /**
     * On each screen-on, downloads weather once per clock hour and asks the presenter to check
     * auto sync.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)){
                // The default of -1 never equals a real hour, so the first screen-on with no
                // stored hour always downloads.
                int hour = mSettings.getInt("KEY_LAST_HOUR_GET_SERVER_WEATHER", -1);
                int curHour = TimeUtils.getCurrentHour();
                Logger.error("LocationService", "Screen on, 天气 last hour = " + hour + ", curHour = " + curHour);
                if (hour != curHour) {
                    // Weather is still downloaded for a WELOOPXH3 device, but the 24-hour send is
                    // called with false.
                    boolean isNotXH3 = ConnectionManager.getInstance().getDeviceType() != DeviceType.WELOOPXH3;
                    Logger.verbose("LocationService", "开屏锁屏引起的下载天气数据 isNotXH3 =  " + isNotXH3);
                    fetchWeatherAndSend(isNotXH3);
                }
                // The auto-sync check runs on every screen-on, whether or not weather was fetched.
                syncPresenter.checkAutoSync(120);
            }
        }
    };

    /**
     * Event code 1 refreshes weather and code 2 registers the screen receiver; any other code is
     * ignored.
     */
    @Subscribe
    public void onLocationEvent(RequestLocationEvent event) {
        Logger.verbose("LocationService", " onLocationEvent() 接收到地址请求天气 = " + event.getmEvent());
        switch (event.getmEvent()) {
            case 1:
                refreshWeather();
                break;
            case 2:
                registerScreenReceiver();
                break;
        }
    }

    /**
     * Turning the switch on refreshes weather at once and resumes screen-on downloads; turning it
     * off only stops the screen trigger, and the try covers a receiver that isn't registered.
     */
    @Subscribe
    public void receiveSyncWeatherSwitch(SyncWeatherSwitchEvent event) {
        boolean isOpen = event.isOpen();
        Logger.info("LocationService", " receiveSyncWeatherSwitch() 接收到开关： " + isOpen);
        if (isOpen) {
            refreshWeather();
            registerScreenReceiver();
        } else {
            try {
                context.unregisterReceiver(screenReceiver);
            } catch (Exception e){
                Logger.error("LocationService", "receiveSyncWeatherSwitch, exception = " + e);
            }
        }
    }

    /**
     * Picks how to refresh by the cached city type: NONE or GPS first locates the phone through
     * the Baidu client, CHOICE downloads for the chosen city and sends it, and any other type does
     * nothing.
     */
    private void refreshWeather() {
        WeatherModel.CityType cityType = WeatherModel.getInstance().getCachedCity().getCityType();
        Logger.warn("LocationService", " 处理重新定位or直接下载天气数据");
        switch (cityType) {
            case NONE:
            case GPS:
                startLocationClient();
                break;
            case CHOICE:
                fetchWeatherAndSend(true);
                break;
        }
    }

    private void startLocationClient() {
        // Stopping first means a client still running from an earlier request is restarted instead
        // of left running.
        mHandler.post(() -> {
            stopLocationClient();
            createLocationClient();
            locationClient.start();
            locationClient.requestLocation();
        });
    }

    /**
     * Builds the Baidu client once, asking for GPS, high accuracy, gcj02 coordinates and address
     * data with a 10 s timeout and 5 s scan span; later calls reuse it and only register the
     * listener and start again.
     */
    private void createLocationClient() {
        Logger.info("LocationService", " createLocationClient()");
        if (locationClient == null) {
            SDKInitializer.initialize(context.getApplicationContext());
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);//设置是否使用gps
            option.setTimeOut(10000);
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("gcj02");
            // Address data is needed because extractCityName reads the city and district from the
            // result.
            option.setIsNeedAddress(true);
            option.setScanSpan(5000);//设置发起定位请求的间隔，单位ms
            locationClient = new LocationClient(context.getApplicationContext());
            locationClient.setLocOption(option);
        }
        locationClient.registerLocationListener(baiduListener);
        locationClient.start();
        locationClient.requestLocation();
    }

    private void stopLocationClient() {
        Logger.record("LocationService", "stop track: 1");
        // stop() is called only on a started client, so calling this before any client exists does
        // nothing.
        if (locationClient != null && locationClient.isStarted()) {
            Logger.info("LocationService", "stop track: 2");
            locationClient.stop();
        }
    }

    /**
     * Handles one location result: saves a found city as a GPS city, posts a change event when it
     * differs from the previous non-empty city, then always posts LocationCityEvent, downloads and
     * sends weather, and stops the client, so each request yields one update.
     */
    private BDAbstractLocationListener baiduListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            String currentCityName = extractCityName(bdLocation);
            Logger.record("LocationService", " 天气：定位信息改变引起的下载天气数据: bdCity = " + currentCityName);
            if (!TextUtils.isEmpty(currentCityName)) {
                // A city located before that differs from this one asks the main screen to tell the user.
                String lastCity = AlarmModel.getInstance().getCityName();
                WeatherModel.getInstance().saveCity(WeatherModel.CityType.GPS, currentCityName);
                if (!TextUtils.isEmpty(lastCity) && !lastCity.equals(currentCityName)) {
                    EventBus.getInstance().post(new CityChangeConfirmEvent());
                }
            } else {
                Logger.error("LocationService", " 天气：Error !!! 定位失败Get location error");
            }

            EventBus.getInstance().post(new LocationCityEvent());
            // Weather is fetched even when no city was found, using whatever city the model
            // already holds.
            fetchWeatherAndSend(true);
            stopLocationClient();
        }
    };

    /**
     * Returns the city, or the district when the city is empty, with one trailing 市 removed, so
     * "X市" becomes "X"; a null location gives "", and if both fields are empty the district's
     * value is returned unchanged.
     */
    private String extractCityName(BDLocation location){
        if (location == null)
            return "";

        String bdCity = location.getCity();
        String cityName;
        if (TextUtils.isEmpty(bdCity))
            cityName = location.getDistrict();
        else
            cityName = bdCity;

        if (!TextUtils.isEmpty(cityName)) {
            if (cityName.endsWith("市"))
                cityName = cityName.substring(0, cityName.length() - 1);

            Logger.print("  天气： BDLocation: "
                    + ",cityCode= " + location.getCityCode()
                    + ", bdCity = " + bdCity
                    + ", address = " + location.getAddrStr() //取得位置描述信息
                    + ", latitude = " + location.getLatitude() //获取纬度信息
                    + ", longitude = " + location.getLongitude() //获取经度信息
                    + ", time = " + location.getTime() // 获取定位时间
                    + ", street = " + location.getAddrStr()
                    + ", District = " + location.getDistrict()
                    + ", getProvince = " + location.getProvince()
            );
        }

        return cityName;
    }

    /**
     * Starts the weather chain: only a SUCCESS download of 24-hour data moves on to sending; any
     * other status ends the chain.
     */
    private void fetchWeatherAndSend(boolean isToSend) {
        WeatherModel.getInstance()
                .setDownloadCallback(status -> {
                    switch (status) {
                        case SUCCESS:
                            Logger.info("LocationService", " 天气：下载24小时天气成功，是否发送设备 isToSend = " + isToSend);
                            fetchForecastAndSend(isToSend);
                            break;
                    }
                })
                .download24HourWeather();
    }
    /**
     * The forecast download runs after the 24-hour send whether that send failed or succeeded, so
     * a send failure doesn't block the forecast; isToSend=false still goes through this path.
     */
    private void fetchForecastAndSend(boolean isToSend) {
        WeatherModel.getInstance().setSyncCallback((status) -> {
            if (status == WeatherModel.SyncStatus.FAILED
                    || status == WeatherModel.SyncStatus.SUCCESS) {
                Logger.verbose("LocationService", "天气：发送完24小时数据之后，开始执行下载3天的天气预报数据  ");
                fetchThreeDayForecast();
            }
        }).sendCachedWeather(isToSend);
    }

    /**
     * Downloads the multi-day forecast and, only on SUCCESS, always sends it to the device, then
     * clears the sync callback.
     */
    private void fetchThreeDayForecast() {
        WeatherModel.getInstance()
                .setDownloadCallback(status -> {
                    if (status == WeatherModel.DownloadStatus.SUCCESS) {
                        WeatherModel.getInstance().setSyncCallback((result) -> {
                            Logger.info("LocationService", " 天气：发送3天预报天气数据结果 = " + result);
                            WeatherModel.getInstance().clearSyncCallback();
                        })
                                .sendMultiDayWeather(true);
                    }
                })
                .downloadMultiDayWeather();
    }


    /**
     * Registers for screen-on only; it runs from start(), event code 2 and the weather switch
     * being turned on.
     */
    private void registerScreenReceiver() {
        Logger.debug("LocationService", "initScreenReceiver");
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(screenReceiver, itFilter);
    }
}
