/*
 * Callers reach the one instance through getInstance. The Holder class creates a
 * StatisticsModelImpl on first use, and that implementation does all the work behind these
 * abstract methods.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;

import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.core.model.impl.StatisticsModelImpl;
import com.yf.smart.weloopx.core.model.net.result.statistics.MotionStatisticsResult;
import com.yf.smart.weloopx.core.model.net.result.statistics.SleepScoreDetailResult;

import java.util.Observer;

/**
 * The signed-in user's motion and sleep statistics and step targets, kept locally; the shared
 * instance is a StatisticsModelImpl.
 */
public abstract class StatisticsModel {

    public static StatisticsModel getInstance() {
        return Holder.instance;
    }

    public abstract void attachContext(Context context);

    public abstract void attachSession(UserDataModel session);

    public abstract void syncTargetValues();

    public abstract void addObserver(Observer observer);

    public abstract void removeObserver(Observer observer);

    public abstract StatisticsEntity getStatistics(StatisticsType type, String uuid, String targetTime);

    public abstract void saveMotionStatistics(String uuid, String date, int count, MotionStatisticsResult result);

    public abstract void saveSleepDetail(String sid, String groupDate, int count, SleepScoreDetailResult result);

    public abstract void refresh();

    public abstract boolean isWithinSleepWindow(String sid, String groupDate);

    public abstract boolean isNowBetween(String sid, String groupDate);

    /**
     * Holder is loaded at the first getInstance call, and the JVM initializes a class once, under
     * a lock. So the instance is created exactly once, without explicit synchronization.
     */
    private static class Holder {
        static final StatisticsModel instance = new StatisticsModelImpl();
    }
}
