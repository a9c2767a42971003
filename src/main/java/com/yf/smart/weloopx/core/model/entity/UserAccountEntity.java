/*
 * A plain bean with a getter and setter per field, used both as the request body for account calls
 * and as the base of UserReaderEntity. Credentials (pwd, checkCode, appKey, accessToken) ride
 * along with requests, while UserDataModelImpl.saveAccount nulls them before storing. Copies are
 * made by round-tripping through Gson, so every field except the transient headPic carries across.
 */
package com.yf.smart.weloopx.core.model.entity;

import java.io.File;

/**
 * The account and profile of one user, as sent to the server (register, reset, profile upload)
 * and kept by UserDataModel. The head picture file is only carried to the upload, never stored.
 */
public class UserAccountEntity {

    /** The year of birth a new profile starts from. */
    private static final int DEFAULT_BIRTH_YEAR = 1990;

    private String nickname;
    private int sex;
    /**
     * getAgeInYear reads only the first four characters of this text as the year.
     */
    private String birthday;
    /**
     * saveUserData overwrites stature and weight only with positive values, so a 0 from the server
     * keeps the stored value.
     */
    private int stature;
    private int weight;
    /**
     * saveUserData fills this from the answer's calorie value when that is positive.
     */
    private int stepValue;
    private String longitude;
    private String latitude;
    /**
     * Transient, so Gson skips it: it never reaches the stored JSON or the copies made from it,
     * and lives only in memory on the way to uploadProfile.
     */
    private transient File headPic;
    /**
     * loadAccount sets this from the session just before an upload; saveAccount clears it, so the
     * stored user never holds the token.
     */
    private String accessToken;
    private String mobile;
    /**
     * Cleared by saveAccount together with checkCode and appKey before the user is stored.
     */
    private String pwd;
    private String checkCode;
    private String appKey;
    private int userType;
    private int clientType;
    private String channelId;
    private String deviceToken;

    /**
     * Returns a year number, not a birthday string like the birthday field holds.
     */
    public static int getDefaultBirth() {
        return DEFAULT_BIRTH_YEAR;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getStature() {
        return stature;
    }

    public void setStature(int stature) {
        this.stature = stature;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getStepValue() {
        return stepValue;
    }

    public void setStepValue(int stepValue) {
        this.stepValue = stepValue;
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

    public File getHeadPic() {
        return headPic;
    }

    public void setHeadPic(File headPic) {
        this.headPic = headPic;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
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

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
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
}
