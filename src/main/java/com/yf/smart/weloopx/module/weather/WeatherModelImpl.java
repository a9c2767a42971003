/*
 * Keeps the weather city, the city history and two weather caches in the device preference store,
 * fetches forecasts over the network and pushes them to the watch over Bluetooth. The flow is to
 * save a city, then download, which caches the JSON result, then send, which reads the cache back
 * and turns it into a device command. The 24-hour path and the 3-day path each have their own
 * cache key. Both paths report to the same two listener fields: downloads go to downloadCallback
 * and sends go to syncCallback. Callers must download before sending, or the send falls back to
 * placeholder data or to FAILED.
 */
package com.yf.smart.weloopx.module.weather;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.yf.gattlib.core.DeviceManager;
import com.yf.gattlib.storage.PreferenceStore;
import com.yf.lib.bluetooth.api.BtCommand;
import com.yf.lib.bluetooth.api.BtCommandCallback;
import com.yf.lib.bluetooth.api.CommandResult;
import com.yf.lib.bluetooth.api.StopCode;
import com.yf.lib.bluetooth.api.feature.DeviceFeature;
import com.yf.lib.bluetooth.api.param.YfBtParamBytes;
import com.yf.lib.bluetooth.api.param.YfBtParamWeather;
import com.yf.lib.log.Logger;
import com.yf.lib.util.TimeUtils;
import com.yf.smart.weloopx.core.model.AlarmModel;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.device.ConnectionManager;
import com.yf.smart.weloopx.core.model.net.result.ForecastWeatherResult;
import com.yf.smart.weloopx.core.model.net.result.MultiDayWeatherForecastResult;
import com.yf.smart.weloopx.core.utils.GsonProvider;
import com.yf.smart.weloopx.module.weather.api.WeatherApiManager;
import com.yf.smart.weloopx.module.weather.api.WeatherService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * <p>
 * 存储中记录了两个城市的名称，保存其中一个时会清空另一个
 * KEY_CHOICE_CITY用于存储用户选择的城市
 * KEY_RECORD_GPS_CITY用于存储通过GPS定位的城市
 * 读取时优先使用用户选择的城市，其次使用GPS城市
 * <p>
 * 存储中记录了天气缓存
 * 下载成功后将城市名称作为cityName传入ForecastWeatherResult中
 * 并使用GSON统一转换为JSON字符串存储
 * 读取使用GSON将JSON转换为ForecastWeatherResult对象
 */

@SuppressWarnings("all")
public class WeatherModelImpl extends WeatherModel {

    /**
     * Log tag shared by every message in this class.
     */
    private String tag = "WeatherModelImpl 天气";
    /**
     * Backing store for every key in this class, filled once in initDependencies before any other
     * method can run.
     */
    private PreferenceStore prefs;
    /**
     * Shared by both the 24-hour and the plain weather sends. Only a success stop code records the
     * current hour under KEY_LAST_HOUR_GET_SERVER_WEATHER and reports SUCCESS. Any other stop
     * code, including null, reports FAILED.
     */
    private BtCommandCallback bluetoothCallback = new BtCommandCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(long totalSize, long sentSize) {

        }

        // Reached only after ConnectionManager runs a sendWeather24H or sendWeather command, so
        // each branch below ends in exactly one sync status when a listener is set.
        @Override
        public void onComplete(StopCode stopCode, CommandResult extra) {

            if (stopCode != null && syncCallback != null) {
                Logger.error(tag, " 发送24小时天气结果 stopCode = " + stopCode.name());
                switch (stopCode) {
                    case success:
                        prefs.putInt("KEY_LAST_HOUR_GET_SERVER_WEATHER", TimeUtils.getCurrentHour());
                        syncCallback.onSyncStatus(SyncStatus.SUCCESS);
                        break;
                    default:
                        syncCallback.onSyncStatus(SyncStatus.FAILED);
                        break;
                }
            } else {
                if (syncCallback != null) {
                    syncCallback.onSyncStatus(SyncStatus.FAILED);
                }
            }
        }
    };
    private SyncCallback syncCallback;
    private DownloadCallback downloadCallback;


    /**
     * Package-private, so the only instance in the code here is the one SingletonHolder creates.
     */
    WeatherModelImpl() {
        initDependencies();
    }

    /**
     * Installs no-op listeners, so events raised before any setter call are dropped quietly. After
     * clearSyncCallback the field is null again, which is why every sync call site checks for
     * null.
     */
    private void initDependencies() {
        prefs = DeviceManager.getInstance().getPreferences();
        if (syncCallback == null) {
            syncCallback = s -> {
            };
        }
        if (downloadCallback == null) {
            downloadCallback = s -> {
            };
        }
    }

    @Override
    public WeatherModel setSyncCallback(SyncCallback callback) {
        // Returns this so a caller can chain the two setters; the new listener replaces the
        // previous one.
        this.syncCallback = callback;
        return this;
    }

    @Override
    public void clearSyncCallback() {
        this.syncCallback = null;
    }

    @Override
    public void saveCity(CityType cityType, String cityName) {
        Logger.debug(tag, " 保存sp文件中的城市 = " + cityName + ",cityType = " + cityType.name());
        // An empty name is rejected before any write, so the stored cities are left as they were.
        if (TextUtils.isEmpty(cityName)) {
            Logger.error(tag, "保存失败  ");
            return;
        }
        //将cityName放到存储中
        switch (cityType) {
            case CHOICE:
                prefs.put("KEY_CHOICE_CITY", cityName);
                prefs.put("KEY_RECORD_GPS_CITY", "");
                break;
            case GPS:
            // NONE falls into this branch, so it is stored as a GPS city.
            default:
                prefs.put("KEY_RECORD_GPS_CITY", cityName);
                prefs.put("KEY_CHOICE_CITY", "");
                break;
        }
    }

    @Override
    public CityCacheEntity getCachedCity() {
        CityCacheEntity entity = new CityCacheEntity();
        String gpsCity = prefs.getString("KEY_RECORD_GPS_CITY", "");
        String choiceCity = prefs.getString("KEY_CHOICE_CITY", "");
        // The chosen city wins over the GPS one; with both blank the entity gets an empty name and
        // NONE, which the download methods read as having no city.
        if (!TextUtils.isEmpty(choiceCity)) {
            entity.setCityName(choiceCity);
            entity.setCityType(CityType.CHOICE);
        } else if (!TextUtils.isEmpty(gpsCity)) {
            entity.setCityName(gpsCity);
            entity.setCityType(CityType.GPS);
        } else {
            entity.setCityName("");
            entity.setCityType(CityType.NONE);
        }
        Logger.debug(tag, "缓存的城市以及选择方式  = " + entity);
        return entity;
    }

    @Override
    public WeatherModel setDownloadCallback(DownloadCallback callback) {
        this.downloadCallback = callback;
        return this;
    }

    /**
     * 下载24小时天气
     */
    @Override
    public void download24HourWeather() {
        // The city is read once here and captured by the callback, so a city saved while the
        // request is in flight does not change what onSuccess records.
        String cityName = getCachedCity().getCityName();
        Logger.debug(tag, " 执行下载天气数据 download24HourWeatherInfo() 城市名称 = " + cityName);
        if (TextUtils.isEmpty(cityName)) {
            Logger.warn(tag, " Error！！！ 空城市不执行下载 ");
            return;
        }
        AlarmModel.getInstance().fetch24HourWeather(cityName, new ResultCallback<ForecastWeatherResult>() {
            @Override
            public void onStart() {
                super.onStart();
                Logger.debug(tag, " 开始网络下载天气");
                if (downloadCallback != null) {
                    downloadCallback.onStatusChanged(DownloadStatus.START);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Logger.warn(tag, " Error!!!! 下载24小时天气失败 " + errorCode);
                if (downloadCallback != null) {
                    downloadCallback.onStatusChanged(DownloadStatus.FAILED);
                }
            }

            @Override
            public void onSuccess(ForecastWeatherResult weatherResult) {
                //下载成功,直接存缓存
                weatherResult.setCityName(cityName);//记录城市名称
                Logger.info(tag, " 下载24小时天气成功 onSuccess() 城市名 = " + weatherResult.getCityName() + ", 返回内容 = " + weatherResult);
                saveWeatherCache(weatherResult);
                if (downloadCallback != null) {
                    downloadCallback.onStatusChanged(DownloadStatus.SUCCESS);
                }
            }
        });
    }


    /**
     * 蓝牙已连接时发送缓存的24小时天气
     */
    @Override
    public void sendCachedWeather(boolean connected) {
        // When the device is not connected nothing is sent and no sync status is reported.
        if (connected) {
            Logger.info(tag, "天气： 直接执行发送24小时天气数据到设备 ");
            sendWeather24H();
        }
    }

    /**
     * 发送天气
     */
    private void sendWeather24H() {
        ForecastWeatherResult result = getCachedWeather();
        Logger.debug(tag, " 获得缓存的24小时天气信息 = " + result);
        // A missing or invalid cache still sends something, so the watch always gets either
        // placeholder or real data from this path.
        if (result == null || result.isInvalid()
                ) {
            Logger.warn(tag, "Error!!  天气无效，只拼装默认的天气信息传递到设备");
            // The device feature set decides between the two commands: the 24-hour byte payload,
            // or the single-day structure.
            if (supports24HourWeather()) {
                YfBtParamBytes dataParam = buildEmptyWeather24H();
                if (dataParam == null) {
                    Logger.warn(tag, "Error！！！！ 城市为空，不执行发送天气");
                } else {
                    ConnectionManager.getInstance().sendCommand(BtCommand.sendWeather24H, dataParam, bluetoothCallback);
                }
            } else {
                YfBtParamWeather dataParam = buildDefaultWeather();
                ConnectionManager.getInstance().sendCommand(BtCommand.sendWeather, dataParam, bluetoothCallback);
            }
            return;
        }
        //构建天气数据到设备
        if (supports24HourWeather()) {
            Logger.debug(tag, " 设备支持24小时天气，拼装天气数据开始发送  ");
            // Unlike the placeholder path, this conversion can yield null, which ends the send
            // with no sync status reported.
            YfBtParamBytes dataParam = result.toYfBtParamWeatherFor24H();
            if (dataParam == null) {
                Logger.error(tag, "Error！ 城市为空，不执行发送天气");
                return;
            }
            ConnectionManager.getInstance().sendCommand(BtCommand.sendWeather24H, dataParam, bluetoothCallback);
        } else {
            Logger.debug(tag, " 不支持24小时天气,发送普通天气数据到设备  ");
            YfBtParamWeather dataParam = result.toYfBtParamWeather();
            ConnectionManager.getInstance().sendCommand(BtCommand.sendWeather, dataParam, bluetoothCallback);
        }
    }

    private void saveWeatherCache(ForecastWeatherResult weatherResult) {
        // Any serialization failure is only logged; the earlier cached JSON stays in place and the
        // download still reports SUCCESS.
        try {
            String json = GsonProvider.getGson().toJson(weatherResult);
            prefs.put("KEY_CACHE_WEATHER_INFO", json);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn(tag, " Error !!! 保存天气失败,ForecastWeatherResult = " + weatherResult.toString() + "\n"+e.getMessage());
        }

    }

    /**
     * Stores the raw JSON without checking it; getCachedMultiDayWeather parses it back later.
     */
    private void saveMultiDayCache(String json) {
        prefs.put("KEY_MULTI_DAYS_WEATHER_INFO", json);
    }

    @Override
    public ForecastWeatherResult getCachedWeather() {
        ForecastWeatherResult result = new ForecastWeatherResult();
        String cache = prefs.getString("KEY_CACHE_WEATHER_INFO", "");
        // An empty cache is replaced by a fixed default JSON, so the parse below runs on every
        // call and the caller receives a parsed object instead of an empty one.
        if (TextUtils.isEmpty(cache)){
            cache="{\"result\":\"0000\",\"message\":\"ok\",\"timestamp\":1480948160,\"cityName\":\"\",\"dataList\":[{}]}";
        }
        if (!TextUtils.isEmpty(cache)) {
            try {
                result = GsonProvider.getGson().fromJson(cache, ForecastWeatherResult.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                Logger.warn(tag, "Error !! 解析缓存数据失败 Ana cache weather info error, cache weather info = " + cache);
            }
        }
        return result;
    }

    @Override
    public void clearCache() {
        // Both caches are blanked together; afterwards getCachedWeather falls back to its default
        // JSON and getCachedMultiDayWeather returns a new empty object.
        prefs.put("KEY_CACHE_WEATHER_INFO", "");
        prefs.put("KEY_MULTI_DAYS_WEATHER_INFO", "");
    }

    /**
     * Fixed placeholder for devices without 24-hour support: blank strings and zero temperatures,
     * with the numeric codes sent as they are.
     */
    private YfBtParamWeather buildDefaultWeather() {
        YfBtParamWeather weather = new YfBtParamWeather();
        weather.setWeatherCode(134);
        weather.setMinTemperature(0);
        weather.setMaxTemperature(0);
        weather.setTemperatureUnit((short) 1);
        weather.setCityName("");
        weather.setWeatherDesc("");
        weather.setDate("");
        return weather;
    }

    private YfBtParamBytes buildEmptyWeather24H() {
        YfBtParamBytes w24H = new YfBtParamBytes();
        // ByteBuffer.allocate returns zero-filled memory and nothing is written, so the payload is
        // an all-zero array of the allocated length and this method never returns null.
        ByteBuffer buffer = ByteBuffer.allocate(158);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        w24H.setData(buffer.array());
        return w24H;
    }

    private boolean supports24HourWeather() {
        // The feature set is read fresh on every send, so it follows whichever device is connected
        // at that moment.
        return ConnectionManager.getInstance().getSupportedFeatures().contains(DeviceFeature.ForecastWeather24);
    }

    @Override
    public String getHistoryCity() {
        return prefs.getString("KEY_HISTORY_CITY", "");
    }

    @Override
    public void addHistoryCity(String cityName) {
        String history = getHistoryCity();
        // Removal matches the city between two commas, which works because every stored entry ends
        // with a comma. For example, an empty history plus X gives "X,", adding Y gives "Y,X,",
        // and adding X again turns ",Y,X," into ",Y," then "Y,", and finally "X,Y,".
        if (history.contains(cityName)) {
            history = ("," + history).replace("," + cityName + ",", ",").substring(1);
        }
        // The newest city is always put first; the list is never trimmed, so it grows with every
        // distinct city.
        history = cityName + "," + history;
        prefs.put("KEY_HISTORY_CITY", history);
    }

    @Override
    public void setAutoLocation(boolean isEnable) {
        // Stored as a boolean preference; nothing in this class reads it back.
        prefs.put("KEY_AUTO_LOCATION_SWITCH", isEnable);
    }

    /**
     * 下载未来3天天气信息
     */
    @Override
    public void downloadMultiDayWeather() {
        // Unlike the 24-hour download, there is no empty-city check here, and no START status is
        // reported before the request.
        String cityName = getCachedCity().getCityName();
        Logger.warn(tag, " 下载未来3天天气数据参数 city = " + cityName + ", 堆栈信息 = " + Logger.getStackTrace(""));
        // A new Retrofit client is built on every call; enqueue runs the request asynchronously
        // and reports through the callback below.
        WeatherService service = new WeatherApiManager().buildRetrofit().create(WeatherService.class);
        service.getWeatherDaily(cityName).enqueue(new Callback<MultiDayWeatherForecastResult>() {
            @Override
            public void onResponse(Call<MultiDayWeatherForecastResult> call, Response<MultiDayWeatherForecastResult> response) {
                MultiDayWeatherForecastResult result = response.body();
                Logger.info(tag, "请求未来天气返回：response = " + response + "\n result = " + result);
                // Retrofit gives a null body for a response that is not successful, and in that
                // case neither SUCCESS nor FAILED reaches downloadCallback.
                if (result != null) {
                    saveMultiDayCache(GsonProvider.getGson().toJson(result));
                    // This is the same listener the 24-hour download uses, so a listener cannot
                    // tell from the status alone which download finished.
                    if (downloadCallback != null) {
                        downloadCallback.onStatusChanged(DownloadStatus.SUCCESS);
                    }
                }
            }

            @Override
            public void onFailure(Call<MultiDayWeatherForecastResult> call, Throwable t) {
                Logger.warn(tag, " 请求天气失败：" + call);
                if (downloadCallback != null) {
                    downloadCallback.onStatusChanged(DownloadStatus.FAILED);
                }
            }
        });

    }

    /**
     * Returns a new empty object for an empty cache or malformed JSON, so sendMultiDayWeather can
     * call isValid without a null check.
     */
    private MultiDayWeatherForecastResult getCachedMultiDayWeather() {
        MultiDayWeatherForecastResult result = new MultiDayWeatherForecastResult();
        String cachedStr = prefs.getString("KEY_MULTI_DAYS_WEATHER_INFO", "");
        Logger.debug(tag, "缓存的未来天的天气预报信息 = " + cachedStr);
        if (TextUtils.isEmpty(cachedStr)) {
            return result;
        }
        try {
            result = GsonProvider.getGson().fromJson(cachedStr, MultiDayWeatherForecastResult.class);
        } catch (JsonSyntaxException e) {
            Logger.warn(tag, "Error !! 天气解析缓存数据失败 Ana cache weather info error, cache weather info = " + cachedStr);
        }
        return result;
    }

    @Override
    public void sendMultiDayWeather(boolean connected) {
        MultiDayWeatherForecastResult result = getCachedMultiDayWeather();
        // Only a cache that passes isValid is sent; an empty or unparsable cache reports FAILED
        // straight away, with no Bluetooth traffic.
        if (result.isValid()) {
            YfBtParamBytes param = result.toMultiDaysParam();
            Logger.warn(tag, " 天气预报：将要传递的3天的天气预报信息 = " + Logger.formatBytes(param.getData()));
            ConnectionManager.getInstance().sendCommand(BtCommand.sendWeather3Day, param, new BtCommandCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(long totalSize, long sentSize) {

                }

                // This callback reports sync results itself and does not use bluetoothCallback, so
                // a successful 3-day send does not update KEY_LAST_HOUR_GET_SERVER_WEATHER.
                @Override
                public void onComplete(StopCode stopCode, CommandResult extra) {
                    Logger.verbose(tag, "发送3天的天气预报信息结果 = " + stopCode);
                    if (syncCallback != null) {
                        // Any stop code other than success, including null, counts as FAILED.
                        if (stopCode == StopCode.success) {
                            syncCallback.onSyncStatus(SyncStatus.SUCCESS);
                        } else {
                            syncCallback.onSyncStatus(SyncStatus.FAILED);
                        }
                    }
                }
            });
        } else {
            Logger.warn(tag, "Error!!  无效的3天预报数据，不执行发送");
            if (syncCallback != null) {
                syncCallback.onSyncStatus(SyncStatus.FAILED);
            }
        }
    }
}
