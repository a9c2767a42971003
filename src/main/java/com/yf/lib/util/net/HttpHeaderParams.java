/*
 * Holds the header values as fields with defaults and getters; only the user id can change,
 * through the package-private setter SessionTracker uses. Everything else keeps its construction
 * value: 0 for the numeric types, "" for the texts, and the phone's time zone id read when the
 * instance is made. A new instance, such as SessionTracker.clear makes, therefore picks up a
 * changed time zone, while an existing one does not.
 */
package com.yf.lib.util.net;

import java.util.TimeZone;

/**
 * The values every request to the app's servers carries in its headers.
 */
public class HttpHeaderParams {
    /** 1 is Android, the same value the login requests send as clientType. */
    private int systemType = 1;
    private int releaseType;
    private String appVersion = "";
    private int firmwareType;
    private String deviceId = "";
    private long userId;
    private String firmwareVersion = "";
    private String algorithmVersion = "";
    private String gpsFirmwareVersion = "";
    /**
     * The zone's id, such as "Europe/Berlin", not an offset.
     */
    private String timezone = TimeZone.getDefault().getID();

    public int getSystemType() {
        return systemType;
    }

    public int getReleaseType() {
        return releaseType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getFirmwareType() {
        return firmwareType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getUserId() {
        return userId;
    }

    void setUserId(long userId) {
        this.userId = userId;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getAlgorithmVersion() {
        return algorithmVersion;
    }

    public String getGpsFirmwareVersion() {
        return gpsFirmwareVersion;
    }

    public String getTimezone() {
        return timezone;
    }

    @Override
    public String toString() {
        // Prints every field, the user and device ids included.
        return "HttpHeaderParams{systemType=" + systemType + ", releaseType=" + releaseType + ", appVersion='"
                + appVersion + "', firmwareType=" + firmwareType + ", deviceId='" + deviceId + "', userId=" + userId
                + ", firmwareVersion='" + firmwareVersion + "', algorithmVersion='" + algorithmVersion
                + "', gpsFirmwareVersion='" + gpsFirmwareVersion + "', timezone='" + timezone + "'}";
    }
}
