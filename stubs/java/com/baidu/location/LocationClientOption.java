package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's request options (the SDK itself cannot be had). The mode
 * and the GPS flag pick Android's location providers, the span makes a request one-shot (under
 * 1000 ms) or repeating, the time-out ends a request that gets no fix, and the address flags
 * decide whether the fix is geocoded. The coordinate type is kept, but coordinates are given as
 * the provider reports them.
 */
public class LocationClientOption {

    /**
     * The SDK's own spelling.
     */
    public enum LocationMode {
        Hight_Accuracy,
        Battery_Saving,
        Device_Sensors
    }

    boolean openGps;
    int timeOut = 12000;
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    boolean needAddress;
    int scanSpan;
    boolean ignoreCacheException;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /**
     * "all" asks for the full address, as setIsNeedAddress(true) does.
     */
    public void setAddrType(String addrType) {
        this.needAddress = "all".equals(addrType);
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
        this.ignoreCacheException = ignoreCacheException;
    }
}
