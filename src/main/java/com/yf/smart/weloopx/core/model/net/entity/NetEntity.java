/*
 * Mutable value object with no logic of its own: every setter stores its argument unchanged and
 * every getter returns the field. Nothing here checks, trims or converts a value, and the display
 * fields and the sign-in fields are filled independently of each other.
 */
package com.yf.smart.weloopx.core.model.net.entity;

/**
 * Plain holder of one named value with its unit, type, level and display texts, and of the sign-in
 * fields a login request sends. label, summary and detail have getters only, so only code in this
 * package or reflection can fill them.
 */
public class NetEntity {
    /**
     * Fields have package access, so classes in this package can read and write them without going
     * through the accessors.
     */
    String name;
    String value;
    /**
     * Unset ints read as 0 and unset strings as null, so a caller cannot tell an unset type or
     * level from an explicit 0.
     */
    int type;
    String unit;
    String label;
    String summary;
    String detail;
    int level;
    String extra;
    // The sign-in fields (login by password or by code).
    String account;
    /**
     * Kept as the String passed to setPwd and returned unchanged by getPwd; nothing in this class
     * encodes it.
     */
    String pwd;
    String checkCode;
    int clientType;
    String channelId;
    String deviceToken;
    /**
     * Coordinates are held as strings, so no numeric format or range is enforced here.
     */
    String longitude;
    String latitude;
    /**
     * Any int is accepted; this class defines no set of login types.
     */
    int loginType;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getLabel() {
        return label;
    }

    public String getSummary() {
        return summary;
    }

    public String getDetail() {
        return detail;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
