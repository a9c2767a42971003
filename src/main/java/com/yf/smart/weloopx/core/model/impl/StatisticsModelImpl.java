/*
 * Keeps per-user statistics storage for motion, summary, heart rate, sleep, sleep detail and
 * targets, with a StatisticsCache in front that answers queries and notifies observers.
 * attachContext must run before attachSession, which builds the DAOs and the cache from the
 * session's refresh token. The save, query and observer methods all need that cache. Saves write
 * to the DAOs first and then tell the cache. Two helpers use dates and the last sync time to
 * decide whether a sleep range is finished.
 */
package com.yf.smart.weloopx.core.model.impl;

import android.content.Context;
import android.text.TextUtils;

import com.yf.smart.weloopx.core.model.StatisticsModel;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.SleepScoreEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.core.model.net.StatisticsApi;
import com.yf.smart.weloopx.core.model.net.request.ResultCallback;
import com.yf.smart.weloopx.core.model.net.result.statistics.MotionStatisticsResult;
import com.yf.smart.weloopx.core.model.net.result.statistics.SleepScoreDetailResult;
import com.yf.smart.weloopx.core.model.net.result.statistics.TargetValueResult;
import com.yf.smart.weloopx.core.model.storage.cache.StatisticsCache;
import com.yf.smart.weloopx.core.model.storage.db.dao.user.HeartRateDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.user.MotionDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.user.SleepDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.user.SleepDetailDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.user.SummaryDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.user.TargetDao;

import java.util.ArrayList;
import java.util.Observer;

import org.joda.time.DateTime;

public class StatisticsModelImpl extends StatisticsModel {

    private SleepDao sleepDb;
    private SleepDetailDao sleepDetailDb;
    private MotionDao motionDb;
    private HeartRateDao heartRateDb;
    private SummaryDao summaryDb;
    private TargetDao targetDb;
    private StatisticsCache statisticsCache;

    /**
     * The refresh token the DAOs were built for, compared ignoring case so that rebuilding can be
     * skipped.
     */
    private String userKey;
    private Context context;
    private UserDataModel session;

    @Override
    public void attachContext(Context context) {
        this.context = context;
    }

    @Override
    public void attachSession(UserDataModel session) {
        // The session is replaced even when the early return below keeps the existing DAOs.
        this.session = session;

        String userKey = session.getRefreshToken();
        // For example, attaching a session with key "abc" and then one with "ABC" keeps the first
        // DAOs and cache, so observers added to that cache stay registered. The first call always
        // builds, because userKey starts null.
        if (!TextUtils.isEmpty(this.userKey) && this.userKey.equalsIgnoreCase(userKey)) {
            return;
        }

        this.userKey = userKey;
        motionDb = new MotionDao(context, userKey);
        summaryDb = new SummaryDao(context, userKey);
        heartRateDb = new HeartRateDao(context, userKey);
        sleepDb = new SleepDao(context, userKey);
        sleepDetailDb = new SleepDetailDao(context, userKey);
        targetDb = new TargetDao(context, userKey);
        statisticsCache = new StatisticsCache(sleepDb, sleepDetailDb, motionDb, summaryDb, targetDb);
    }

    @Override
    public void syncTargetValues() {
        // Without a session this returns silently, and a network failure is also ignored. Targets
        // are saved without notifying the cache.
        if (session == null || session.isLoggedIn()) {
            return;
        }

        StatisticsApi.fetchTargetValues(session.getAccessToken(), new ResultCallback<TargetValueResult>() {
            @Override
            public void onSuccess(TargetValueResult result) {
                targetDb.save(result.getDataList());
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    @Override
    public void addObserver(Observer observer) {
        statisticsCache.addObserver(observer);
    }

    @Override
    public void removeObserver(Observer observer) {
        statisticsCache.deleteObserver(observer);
    }

    @Override
    public StatisticsEntity getStatistics(StatisticsType type, String uuid, String targetTime) {
        return statisticsCache.query(type, uuid, targetTime);
    }

    @Override
    public void saveMotionStatistics(String uuid, String date, int count, MotionStatisticsResult result) {
        // Motion rows, summary and heart rate are written before the cache is notified, so
        // observers see the new data. The first argument is true here and false in
        // saveSleepDetail, which separates the two kinds of save.
        motionDb.save(result.getDataList(), count);
        summaryDb.save(result);
        heartRateDb.save(result);
        statisticsCache.onDataSaved(true, uuid, date, count, true);
    }

    @Override
    public void saveSleepDetail(String sid, String groupDate, int count, SleepScoreDetailResult result) {
        ArrayList<SleepScoreEntity> dataList = result.getDataList();
        // A null or empty list writes nothing, but the cache is still notified below.
        if (dataList != null && !dataList.isEmpty()) {

            for (SleepScoreEntity entity : dataList) {
                // Each day's detail is written under its happen date, and then the whole list is
                // saved with the count.
                sleepDetailDb.save(entity.getHappenDate(), entity.getDayDetail(), entity.getDateLevel());
            }

            sleepDb.save(dataList, count);
        }

        statisticsCache.onDataSaved(false, sid, groupDate, count, true);
    }

    @Override
    public void refresh() {
        // Invalidates the cache with false; no data is fetched here.
        statisticsCache.invalidate(false);
    }

    @Override
    public boolean isWithinSleepWindow(String sid, String groupDate) {
        UserReaderEntity user = UserDataModel.getInstance().getUserReader();
        if (user == null || TextUtils.isEmpty(groupDate) || TextUtils.isEmpty(sid))
            return false;

        // A range that still contains today is not finished, so it is never inside the window.
        if (isNowBetween(sid, groupDate))
            return false;

        try {
            long resetTime = 0L;
            // resetTime is the last second of groupDate in seconds since the epoch, compared
            // directly with getLastSyncTime. For example, if that second is 1,000,000, a last sync
            // time of 1,000,000 gives true and 999,999 gives false.
            DateTime sidTime = new DateTime(groupDate).withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59);
            resetTime = sidTime.getMillis() / 1000L;
            if (resetTime <= 0)
                return false;

            long lastSyncTime = UserDataModel.getInstance().getLastSyncTime();
            if (resetTime <= lastSyncTime)
                return true;

        } catch (IllegalArgumentException exception) {
            // An unparsable groupDate makes Joda throw IllegalArgumentException, which is treated
            // as outside the window.
            return false;
        }

        return false;
    }

    @Override
    public boolean isNowBetween(String sid, String groupDate) {
        DateTime now = DateTime.now();
        // Today is moved to midday, so the test does not depend on the hour it runs.
        now = now.withHourOfDay(12);

        long nowTime = now.getMillis();
        long startTime = new DateTime(sid).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).getMillis();
        long stopTime = new DateTime(groupDate).withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).getMillis();

        // Both bounds are inclusive. Start is midnight on sid's date and stop is 23:59:59 on
        // groupDate, so when both name today the result is true.
        return nowTime >= startTime && nowTime <= stopTime;
    }
}
