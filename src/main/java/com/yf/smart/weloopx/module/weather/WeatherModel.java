package com.yf.smart.weloopx.module.weather;

import com.yf.smart.weloopx.core.model.net.result.ForecastWeatherResult;

/**
 * 天气数据功能：城市的保存与读取、天气的下载、缓存以及发送到设备
 */
@SuppressWarnings("unused")
public abstract class WeatherModel {

    /**
     * The holder idiom creates the instance on the first call, and JVM class initialisation makes
     * it a single instance across threads.
     */
    public static WeatherModel getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * This nested class is only loaded when getInstance() first reads INSTANCE.
     */
    private static class SingletonHolder {
        private static final WeatherModelImpl INSTANCE = new WeatherModelImpl();
    }


    public enum SyncStatus {
        START,
        SUCCESS,
        FAILED
    }

    public enum DownloadStatus {
        START,
        FAILED,
        SUCCESS
    }

    /**
     * Stored choices take precedence over GPS. NONE means neither stored city is set.
     */
    public enum CityType {
        GPS,//记录的gps城市
        CHOICE,
        NONE
    }


    /**
     * One status per send to the device. A FAILED status covers both a missing cache and a bad
     * stop code.
     */
    public interface SyncCallback {
        void onSyncStatus(SyncStatus status);
    }

    /**
     * Status of a network download. SUCCESS is reported only after the result has been cached.
     */
    public interface DownloadCallback {
        void onStatusChanged(DownloadStatus status);
    }

    /**
     * 设置同步回调
     *
     * @param callback 回调
     */
    public abstract WeatherModel setSyncCallback(SyncCallback callback);

    /**
     * 清除同步回调
     */
    public abstract void clearSyncCallback();

    /**
     * 保存城市
     *
     * @param cityType 城市类型
     * @param cityName 城市名称
     */
    public abstract void saveCity(CityType cityType, String cityName);

    /**
     * 添加历史城市
     *
     * @param cityName 城市名称
     */
    public abstract void addHistoryCity(String cityName);

    /**
     * 发送缓存的天气信息到设备上
     *
     * @param connected 蓝牙连接状态
     */
    public abstract void sendCachedWeather(boolean connected);

    /**
     * 设置自动定位开关
     *
     * @param isEnable 是否开启自动定位
     */
    public abstract void setAutoLocation(boolean isEnable);

    /**
     * 获取缓存中的城市以及选择方式
     *
     * @return 城市信息封装
     */
    public abstract CityCacheEntity getCachedCity();



    /**
     * 设置下载状态回调
     *
     * @param callback 回调
     */
    public abstract WeatherModel setDownloadCallback(DownloadCallback callback);

    /**
     * 下载24小时天气信息
     */
    public abstract void download24HourWeather();

    /**
     * 获取缓存的天气信息
     *
     * @return 下载方式决定了一开始就传入了城市信息给天气结果，所以但这里读取则不需判断城市是否有效
     */
    public abstract ForecastWeatherResult getCachedWeather();

    /**
     * 清空缓存的天气信息
     */
    public abstract void clearCache();

    /**
     * 获取历史城市结果  各个城市用","隔开
     *
     * @return 历史城市结果
     */
    public abstract String getHistoryCity();

    /**
     * 下载未来3天天气
     */
    public abstract void downloadMultiDayWeather();


    /**
     * 发送未来3天到设备
     *
     * @param connected 蓝牙是否连接
     */
    public abstract void sendMultiDayWeather(boolean connected);


}
