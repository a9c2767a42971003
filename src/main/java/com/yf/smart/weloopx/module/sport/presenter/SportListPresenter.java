/*
 * Pages sport items backwards one month at a time. Each request asks SportModel for the month that
 * starts at calendar; the results are reordered, appended to sportItems, and the calendar moves to
 * the first day of the previous month. Requests chain until at least 15 items are gathered or a
 * month comes back empty. loadState blocks refresh while a load runs or once data is exhausted,
 * and a forced refresh cancels the pending callback and restarts from the current month. start
 * must run before refresh because it creates sportItems.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import com.yf.lib.log.Logger;
import com.yf.lib.util.TimeUtils;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.entity.sport.SportItemEntity;
import com.yf.smart.weloopx.core.sport.SportModel;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class SportListPresenter extends BasePresenter {

    /**
     * Query position: its millisecond value is passed to getSportList and moves one month back
     * after each non-empty result.
     */
    Calendar calendar;
    SportListView view;

    /**
     * Serialises result handling with the cancel and reset done by a forced refresh; the loadState
     * check in refresh runs outside the lock.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private int labelMode;

    public SportListPresenter(SportListView view, int labelMode) {
        this.view = view;
        this.labelMode = labelMode;
        resetToMonthStart();
    }

    /**
     * The calendar holds the first day of the month to request. Its milliseconds value is the query
     * time.
     */
    private void resetToMonthStart() {
        calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
    }

    /**
     * The latest request's callback; a forced refresh cancels it so that a late result or failure
     * is dropped.
     */
    ResultCallback<List<SportItemEntity>> sportListCallback;
    private enum LoadState {
        IDLE, LOADING, NO_DATA
    }

    LoadState loadState = LoadState.IDLE;
    public void start() {
        sportItems = new ArrayList<>();
        refresh(false);
    }
    List<SportItemEntity> sportItems;

    /**
     * Returns false when a load is running or no older data is left, true when a load was started.
     * sportItems is cleared on every started load, so each showSportList call carries only the
     * items gathered by that chain. A non-forced refresh continues from the current calendar
     * month.
     */
    public boolean refresh(boolean forceRemote) {
        if (forceRemote) {
            lock.lock();
            try {
                if (sportListCallback != null) {
                    sportListCallback.setCanceled(true);
                }
                resetToMonthStart();
                loadState = LoadState.IDLE;
            } finally {
                lock.unlock();
            }
        }

        if (loadState == LoadState.LOADING || loadState == LoadState.NO_DATA) {
            return false;
        }

        loadState = LoadState.LOADING;
        sportItems.clear();
        loadSportList(forceRemote);
        return true;
    }

    private void loadSportList(final boolean forceRemote) {
        Logger.debug("SportRunningPresenter", "getSportList=" + TimeUtils.formatTimestamp("yyyy-MM-dd HH:mm:ss", calendar.getTimeInMillis() / 1000));
        SportModel.getInstance().getSportList(labelMode, calendar.getTimeInMillis(), sportListCallback = new ResultCallback<List<SportItemEntity>>() {
                    @Override
                    public void onSuccess(List<SportItemEntity> sportItems) {
                        lock.lock();
                        try {
                            handleList(sportItems);
                        } finally {
                            lock.unlock();
                        }
                    }

                    private void handleList(List<SportItemEntity> sportItemEntities) {
                        if (isCanceled()) {
                            return;
                        }

                        // sortByStartTime empties the given list while building the reordered
                        // copy.
                        List<SportItemEntity> list = sortByStartTime(sportItemEntities);
                        sportItems.addAll(list);
                        if (list.size() == 0) {
                            view.showSportList(sportItems, forceRemote);
                            // An empty month ends paging: whatever was gathered is shown, and
                            // NO_DATA blocks further non-forced refreshes until a forced one
                            // resets the state.
                            view.onNoMoreData();
                            loadState = LoadState.NO_DATA;
                        } else {
                            // Uses the first item of the reordered list. An item starting 15 March
                            // moves the calendar to 1 February, so the next request covers the
                            // month before that item's month.
                            calendar.setTimeInMillis(list.get(0).getSportStatistic().getStartTimeStampInSecond() * 1000L);
                            calendar.add(Calendar.MONTH, -1);
                            calendar.set(Calendar.DAY_OF_MONTH, 1);
                            // Fewer than 15 items: chain another request for the earlier month
                            // while the state stays LOADING and nothing is shown yet.
                            if (sportItems.size() < 15) {
                                loadSportList(forceRemote);
                            } else {
                                loadState = LoadState.IDLE;
                                view.showSportList(sportItems, forceRemote);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        // Failure returns to IDLE so that a later refresh can retry. Items
                        // gathered so far in this chain are not shown. A canceled failure is
                        // dropped, as a canceled result is.
                        if (isCanceled()) {
                            return;
                        }
                        view.showError(errCode, msg);
                        loadState = LoadState.IDLE;
                    }
                }
                , forceRemote);
    }

    /**
     * The input's first element is removed and kept in front unchanged; the rest are taken by
     * repeatedly picking the largest activity start timestamp, so they follow in descending order.
     * Ties keep the earlier element, because the comparison is strict. Example: starts [5, 7, 9]
     * become [5, 9, 7]. The input list is left empty.
     */
    private List<SportItemEntity> sortByStartTime(List<SportItemEntity> sportItemsEntities) {
        List<SportItemEntity> list = new ArrayList<>();
        if (sportItemsEntities == null || sportItemsEntities.size() == 0) {
            return list;
        }

        list.add(sportItemsEntities.remove(0));
        while (sportItemsEntities.size() > 0) {
            SportItemEntity max = sportItemsEntities.get(0);
            for (int i = 1; i < sportItemsEntities.size(); i++) {
                SportItemEntity sportDataEntity = sportItemsEntities.get(i);
                if (max.getActivityEntity().getStartTimestampInSecond() < sportDataEntity.getActivityEntity().getStartTimestampInSecond()) {
                    max = sportDataEntity;
                }
            }

            list.add(max);
            sportItemsEntities.remove(max);
        }

        return list;
    }
}
