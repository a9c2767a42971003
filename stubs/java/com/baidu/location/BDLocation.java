package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix (the SDK itself cannot be had): the coordinates from
 * Android's LocationManager and the address Android's Geocoder found for them. A failed request
 * gives a fix with no address (every name null).
 */
public class BDLocation {
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private String time;
    private String city;
    private String district;
    private String province;
    private String cityCode;
    private String addrStr;

    /**
     * A failed request gets this empty fix. The SDK's fix also carries a getLocType code that
     * tells success from failure; this stub has none, so only the null address shows a failure.
     */
    BDLocation() {
    }

    BDLocation(double latitude, double longitude, String time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    void setAddress(String province, String city, String district, String cityCode, String addrStr) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.cityCode = cityCode;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * The time of the fix, "yyyy-MM-dd HH:mm:ss".
     */
    public String getTime() {
        return time;
    }

    /**
     * The city's full name as the geocoder gives it, e.g. "深圳市".
     */
    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getProvince() {
        return province;
    }

    /**
     * The geocoder has no city code of its own; the postal code stands for it.
     */
    public String getCityCode() {
        return cityCode;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
