/*
 * Supplies a calendar view with its date range and per-day completion percentages. refresh sets
 * the range from the user's registration date to tomorrow and loads the locally stored standard
 * rates. When the local store is not synced, it also starts a background merge with fetched rates,
 * then asks the view to render. getCompletionRate reads today from the daily gain entry and other
 * days from the stored rates, and it relies on refresh having set todayDate first.
 */
package com.yf.smart.weloopx.module.goal.presenter;

import android.text.TextUtils;

import com.yf.lib.event.EventBus;
import com.yf.lib.log.Logger;
import com.yf.lib.util.TimeUtils;
import com.yf.smart.weloopx.core.model.CameraSettings;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.core.model.entity.device.StandardRateEntity;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;
import com.yf.smart.weloopx.module.goal.entity.UpdateStandardRateEvent;

import java.util.Calendar;
import java.util.Date;

public class CalendarPresenter extends BasePresenter {

    /**
     * 用户的达成率数据。
     */
    private StandardRateEntity standardRate;

    private CalendarView view;

    /**
     * Today's date in TimeUtils.DATE_FORMAT, set on each refresh and compared against formatted
     * dates in getCompletionRate; it stays null until refresh runs.
     */
    private String todayDate;

    public CalendarPresenter(CalendarView v) {
        view = v;
    }

    public void refresh() {
        loadCalendar();
    }

    private void loadCalendar() {
        String firstDate = UserDataModel.getInstance().getUserReader().getRegDate();
        todayDate = TimeUtils.formatNow(TimeUtils.DATE_FORMAT);
        // With no registration date, the range starts today.
        if (TextUtils.isEmpty(firstDate)) {
            firstDate = todayDate;
        }
        Calendar lastDay = Calendar.getInstance();
        lastDay.add(Calendar.DATE, 1); // 比今天多一天

        // Normally the range ends tomorrow; for example, a registration two days ago gives a range
        // from that day through tomorrow.
        Calendar firstDay = TimeUtils.parseCalendar(TimeUtils.DATE_FORMAT, firstDate);
        // If the first date lies after tomorrow, the end is moved to firstDay plus one day.
        if (firstDay.after(lastDay)) {
            Logger.verbose("CalendarPresent", "current day small than today");
            lastDay = Calendar.getInstance();
            lastDay.setTime(firstDay.getTime());
            lastDay.add(Calendar.DATE, 1);
        }

        Logger.debug("CalendarPresent", TimeUtils.formatCalendar(lastDay, "yyyy-MM-dd HH:mm:ss") + ", "
                + TimeUtils.formatCalendar(firstDay, "yyyy-MM-dd HH:mm:ss"));
        view.showDateRange(firstDay.getTime(), lastDay.getTime());

        standardRate = UserDataModel.getInstance().getStandardRate();
        Logger.verbose("CalendarPresent", "local standardRate: " + standardRate);
        // The merge runs asynchronously, so renderView below works from the local rates, and
        // fetched ones arrive later through UpdateStandardRateEvent.
        syncStandardRate();

        view.renderView();
    }

    /*
     * 对本地的达成率数据进行补全
     */
    private void syncStandardRate() {

        // 已同步，不再同步
        if (UserDataModel.getInstance().getStandardRateDao().isSynced()) {
            Logger.verbose("CalendarPresent", "calendar sync");
            return;
        }
        // Start of today, used both as the fetch starting point and as the timestamp for comparing
        // today's rate.
        final long[] todayRange = TimeUtils.getTodayRange();
        // 未同步，进行补全
        UserDataModel.getInstance().fetchStandardRate(todayRange[0], new ResultCallback<StandardRateEntity>() {
            @Override
            public void onSuccess(StandardRateEntity entity) {
                // The fetched array's last element is taken as today's slot, so a higher local
                // value replaces it before the merge; local 80 against fetched 65 stores 80.
                if (standardRate.getRateByTimestampMs(todayRange[0]) > entity.getRateByTimestampMs(todayRange[0])) { // 本地最新日期达成率高
                    entity.getStandardRate()[entity.getStandardRate().length - 1] = standardRate
                            .getRateByTimestampMs(todayRange[0]);
                }
                // Merges into the in-memory entity that getCompletionRate reads; the posted event
                // lets listeners redraw.
                standardRate.add(entity);
                EventBus.getInstance().post(new UpdateStandardRateEvent());
                Logger.verbose("CalendarPresent", "update standard rate entity success.");
            }

            @Override
            public void onError(int errCode, String msg) {
                // On failure the local rates stay as they were and no event is posted.
                Logger.verbose("CalendarPresent", "onError:\n" + errCode + "\n");
            }
        });
    }

    public float getCompletionRate(Date dateTime) {
        // Today is computed live from the daily gain entry rather than from stored rates.
        if (todayDate.equals(TimeUtils.formatDate(dateTime, TimeUtils.DATE_FORMAT))) {
            DailyGainEntity entity = CameraSettings.getInstance().getDailyGain(todayDate);
            // A goal of zero would divide by zero, so it takes the 0 result instead.
            if (DailyGainEntity.isValid(entity) && entity.getGoal() > 0) {
                // Steps over goal as a percentage with no cap: 6000 of 8000 gives 75.0, and 10000
                // of 8000 gives 125.0.
                return (1.0f * entity.getStepCount() / entity.getGoal()) * 100;
            } else {
                return 0.0f; // 无今日数据
            }
        } else if (standardRate != null) {
            return standardRate.getRateByTimestampMs(dateTime.getTime());
        } else {
            return 0.0f;
        }
    }
}
