/*
 * Declares the app-wide settings model: user preferences such as step goal, units, time format and
 * language, plus tuning values for riding location tracking and feature switches. The holder class
 * builds one ConfigModelImpl on the first getInstance call. init must run with a Context before
 * the getters are used, since the implementation reads storage and a config object that init
 * prepares.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;

import com.yf.smart.weloopx.core.model.impl.ConfigModelImpl;

public abstract class ConfigModel {

    public static ConfigModel getInstance() {
        return Holder.instance;
    }

    public abstract void setStepGoal(int stepGoal);

    public abstract int getStepGoal();

    public abstract int getSleepGoal();

    public abstract int getLanguageType();
    public abstract void setLanguageType(int type);

    public abstract boolean isGaussianFilterEnabled();

    public abstract boolean isPoseTypeShown();

    public abstract int getNightRunRiseSetEarly();

    public abstract int getSyncFlag();

    public abstract void setHeartRateMode(int mode);

    public abstract int getTimeFormat();

    public abstract void setTimeFormat(int timeFormat);

    public abstract int getAltitudeMode();

    public abstract void setAltitudeMode(int altitudeMode);

    public abstract int getWeightUnit();

    public abstract void setWeightUnit(int weightUnit);

    // 骑行阶段判断静止所需的坐标个数
    public abstract int getRidingCalcSpeedLocationCount();
    // 骑行爬升时 时间间隔，每多少s来一个点
    public abstract int getRidingConnInterval();

    //连续没有定位信息超过了时间判定为没有定位信号
    public abstract int getRidingNoLocationTimeout();

    // 判定静止的时间
    public abstract int getRidingConnTimeout();

    // 设备运动消息中断多久后停止手机定位 (s), as LocationService's run tracking
    public int getLocationTimeoutInSecond() {
        // Fixed here at 180 seconds rather than taken from the dynamic config.
        return 180;
    }

    public int getNoLocationTimeoutInSecond() {
        // Reuses the riding no-location timeout, so both follow the same configured value.
        return getRidingNoLocationTimeout();
    }

    public abstract int getReserved();

    public abstract void setUserId(String userId);

    public abstract boolean matchesUserId(String userId);

    public abstract void init(Context context);

    public abstract void setUserMessageUpdateTime(long time);

    public abstract long getUserMessageUpdateTime();

    private static class Holder {
        static final ConfigModel instance = new ConfigModelImpl();
    }

}
