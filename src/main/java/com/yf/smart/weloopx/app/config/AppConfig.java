/*
 * Holds app-wide settings behind a static instance that init creates through ConfigFactory.create;
 * getInstance returns null until init has run. Most values are fixed constants, and only the
 * enabled flag is mutable state.
 */
package com.yf.smart.weloopx.app.config;

import com.yf.lib.bluetooth.device.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   :APP配置
 * </pre>
 */
public class AppConfig {

    private boolean enabled;

    /**
     * Package-private, so instances come only from code in this package, such as ConfigFactory.
     */
    AppConfig() {

    }

    private static AppConfig instance = null;

    public static void init() {
        AppConfig.instance = ConfigFactory.create();
    }

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * 服务器URL
     *
     * @return
     */
    public String getApiUrl() {
        return "http://band.vendor.example/app";
    }


    /**
     * 获取所有支持的Device
     *
     * @return
     */
    public List<DeviceType> getSupportedDevices() {
        // A new list is built on every call, so callers can change it without affecting later
        // calls.
        List<DeviceType> deviceTypeList = new ArrayList<>();
        deviceTypeList.add(DeviceType.Chevrolet);
        return deviceTypeList;
    }


    public String getPushUrl() {
        return "http://band.vendor.example:8090/";
    }


    /**
     * 本APP是否启用
     *
     * @return
     */
    public boolean isEnabled() {
        return enabled;
    }


    /**
     * 设置APP是否启用
     *
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /**
     * 版本号
     *
     * @return
     */
    public int getVersion() {
        // Delegates to getTypeId, so both return 1 here, and a subclass that overrides getTypeId
        // changes the version too.
        return getTypeId();
    }

    /**
     * 类型ID
     *
     * @return
     */
    public int getTypeId() {
        return 1;
    }

    /**
     * 是否启用模拟数据模式
     *
     * @return
     */
    public boolean isMockEnabled() {
        return false;
    }

    /**
     * 默认不拦截
     *
     * @param host
     * @param pushType
     * @param message
     * @return
     */
    public boolean interceptMessage(MessageHost host, int pushType, Object... message) {
        // Returning false lets every message through; the host, type and payload are ignored.
        return false;
    }
}
