/*
 * Shows one day's cached activity data and keeps it current by observing CameraSettings. start
 * registers the observer and shows either the cached entry or a no-data state. A later
 * notification carries either an updated DailyCacheEntity, which is shown only when its date
 * matches, or nothing, which triggers a fresh cache read. stop must be called to unregister,
 * because CameraSettings keeps the presenter as an observer until then.
 */
package com.yf.smart.weloopx.module.goal.presenter;

import com.yf.lib.log.Logger;
import com.yf.lib.util.TimeUtils;
import com.yf.smart.weloopx.core.model.CameraSettings;
import com.yf.smart.weloopx.core.model.device.ConnectionManager;
import com.yf.smart.weloopx.core.model.device.ConnectionState;
import com.yf.smart.weloopx.core.model.entity.device.DailyCacheEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;
import com.yf.smart.weloopx.util.NetworkUtils;

import java.util.Observable;
import java.util.Observer;

public class DailyDataPresenter extends BasePresenter implements Observer {


    DailyDataView view;
    /**
     * Day this presenter covers, in TimeUtils.DATE_FORMAT; compared against the formatted gain
     * date of each update.
     */
    String happenDate;

    public DailyDataPresenter(DailyDataView view, String happenDate) {
        Logger.info("DailyDataPresenter", " onAttach() DailyDataView happenDate " + happenDate);
        this.view = view;
        this.happenDate = happenDate;
    }


    @Override
    public void update(Observable o, Object arg) {
        Logger.warn("DailyDataPresenter", "happenDate=" + happenDate + "  update=" + arg);
        // Without a date there is nothing to match, so updates are dropped.
        if (happenDate == null) {
            return;
        }
        if (arg != null) {
            // A non-null argument is expected to be a DailyCacheEntity; any other type throws
            // ClassCastException.
            DailyCacheEntity updated = (DailyCacheEntity) arg;
            DailyGainEntity dailyGainEntity = updated.getDailyGainEntity();
            if (dailyGainEntity != null) {
                String gainDate = TimeUtils.formatTimestamp(TimeUtils.DATE_FORMAT, dailyGainEntity.getHappenDate());
                // Updates for other days are ignored, so presenters for different days can observe
                // the same source.
                if (happenDate.equals(gainDate)) {
                    view.showData(updated);
                }
            }
        } else {
            // A null argument means reread the cache; the entry is passed on even if it is null or
            // invalid.
            DailyCacheEntity dailyCacheEntity = CameraSettings.getInstance().getDailyCache(happenDate);
            view.showData(dailyCacheEntity);
        }
    }

    public void start() {
        CameraSettings.getInstance().addObserver(this);
        // 默认走缓存
        DailyCacheEntity dailyCacheEntity = CameraSettings.getInstance().getDailyCache(happenDate);
        // Whether the progress indicator shows depends only on Wi-Fi, not on whether cached data
        // exists.
        if (!NetworkUtils.isWifiConnected()) {
            view.showProgress();
        }
        // Data counts as present only when the gain entity passes DailyGainEntity.isValid.
        if (dailyCacheEntity != null && DailyGainEntity.isValid(dailyCacheEntity.getDailyGainEntity())) {
            view.showData(dailyCacheEntity);
        } else {
            if (!NetworkUtils.isWifiConnected()) {
                view.showProgress();
            }
            view.showNoData();
        }
    }

    public void stop() {
        CameraSettings.getInstance().deleteObserver(this);
    }


    public boolean isDeviceConnected() {
        ConnectionState cs = ConnectionManager.getInstance().getState();
        // Both connected and protocolInstalled count as connected; any other state, or null,
        // returns false.
        return cs != null && (cs == ConnectionState.connected || cs == ConnectionState.protocolInstalled);
    }
}
