/*
 * Holds the session and profile fields of the user answers. Every field has a getter, but only
 * mobile and openId have setters, so those are the only two values a caller can change after
 * parsing. UserProfileResult reuses these fields for the home-page answer.
 */
package com.yf.smart.weloopx.core.model.net.result;

/**
 * The server's answer to the login, register, reset and bind calls: the session (access token,
 * user id, yfFlag, the parse info blob) and the user's profile.
 */
public class UserDataResult extends ServerResult {
    private String accessToken;
    /**
     * Kept as an opaque string; nothing in this class reads into it.
     */
    private String saveParseInfo;
    /**
     * A long, so ids beyond the int range are kept; it stays 0 when nothing sets it.
     */
    private long userId;
    private String yfFlag;
    private String regDate;
    private String mobile;
    private String openId;
    private String nickname;
    private int sex;
    private String birthday;
    private int stature;
    private int weight;
    private int calorieValue;
    private String headPicAddress;

    public String getAccessToken() {
        return accessToken;
    }

    public String getSaveParseInfo() {
        return saveParseInfo;
    }

    public long getUserId() {
        return userId;
    }

    public String getYfFlag() {
        return yfFlag;
    }

    public String getRegDate() {
        return regDate;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Overwrites the mobile number in an answer already held, with no validation.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getStature() {
        return stature;
    }

    public int getWeight() {
        return weight;
    }

    /** The daily step goal (the profile upload sends it under this name). */
    public int getCalorieValue() {
        return calorieValue;
    }

    public String getHeadPicAddress() {
        return headPicAddress;
    }

    @Override
    public String toString() {
        // Prints the envelope, ids and names, but leaves out the access token, parse info and body
        // measurements.
        return "UserDataResult{result=" + getResult() + ", message='" + getMessage() + "', userId=" + userId
                + ", mobile='" + mobile + "', nickname='" + nickname + "', regDate='" + regDate + "', yfFlag='"
                + yfFlag + "', openId='" + openId + "'}";
    }
}
