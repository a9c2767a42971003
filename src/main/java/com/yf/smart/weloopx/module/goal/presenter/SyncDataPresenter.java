/*
 * Links a sync screen to the ActionDispatcher and the connection manager. The constructor
 * registers a connection callback that asks the view to request a sync whenever the state leaves
 * connected or protocolInstalled. startSync, syncDataForDate and checkAutoSync start work through
 * the dispatcher, and progress and results come back through the SyncCallback methods.
 * checkAutoSync also runs the incoming-call record check on its own timer stored in preferences.
 * release undoes the registrations.
 */
package com.yf.smart.weloopx.module.goal.presenter;

import android.os.Handler;
import android.os.Looper;

import com.yf.gattlib.core.DeviceManager;
import com.yf.lib.log.Logger;
import com.yf.lib.util.TimeUtils;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.device.ConnectionCallback;
import com.yf.smart.weloopx.core.model.device.ConnectionManager;
import com.yf.smart.weloopx.core.model.device.ConnectionState;
import com.yf.smart.weloopx.module.base.sync.ActionDispatcher;
import com.yf.smart.weloopx.module.base.sync.AutoSyncTask;
import com.yf.smart.weloopx.module.base.sync.SyncCallback;
import com.yf.smart.weloopx.module.base.sync.SyncTask;
import com.yf.smart.weloopx.module.device.module.firewall.FirewallManager;
import com.yf.smart.weloopx.module.device.presenter.DeviceStatus;
import com.yf.smart.weloopx.util.NetworkUtils;

public class SyncDataPresenter implements SyncCallback {

    private SyncDataView view;
    private Handler handler;
    private SyncTask syncTask;
    /**
     * Kept so release can remove the same instance it registered.
     */
    private ConnectionCallback connectionCallback;

    /**
     * Set by startSync and cleared by any onResult, including results of auto syncs.
     */
    private boolean syncing = false;

    public SyncDataPresenter(SyncDataView view) {
        this.view = view;
        handler = new Handler(Looper.getMainLooper());
        registerConnectionListener();
    }

    private void registerConnectionListener() {
        connectionCallback = new ConnectionCallback() {
            @Override
            public void onStateChanged(Object o, ConnectionState state) {

                // Every state other than the two connected ones, null included, triggers
                // onSyncStart.
                if (state != ConnectionState.connected && state != ConnectionState.protocolInstalled) {
                    Logger.error("OneDailyFragment SyncDataPresenter", "SyncDataPresenter, btConnectionCallback state = " + state);
                    onSyncStart();
                }
            }
        };

        ConnectionManager.getInstance().addCallback(connectionCallback);
    }

    private void unregisterConnectionListener() {
        if (connectionCallback != null) {
            ConnectionManager.getInstance().removeCallback(connectionCallback);
        }
    }

    public void startSync(String currentDate) {
        syncing = true;
        // The task is stored only so release can detach this callback; a later call replaces it,
        // and release detaches only from the latest one.
        syncTask = ActionDispatcher.getInstance().startSync(currentDate, this);
    }

    public void syncDataForDate(String currentDate) {
        Logger.warn("OneDailyFragment SyncDataPresenter", "startSyncData happenDate = " + currentDate);
        // Starts a per-date sync without passing this presenter as callback, so release has
        // nothing to detach for it.
        ActionDispatcher.getInstance().syncData(currentDate);
    }

    public void checkAutoSync(int minutes) {
        // The stored time is in seconds; a stored 0 makes the elapsed time span back to the epoch,
        // so a sync starts as soon as a device is connected.
        long lastSyncMillis = UserDataModel.getInstance().getLastSyncTime() * 1000L;
        long millis = System.currentTimeMillis() - lastSyncMillis;
        // Whole minutes elapsed, truncated: with minutes set to 60, 90 minutes since the last sync
        // passes the check and 59 does not.
        long interval = millis / (1000 * 60);

        if (interval >= minutes) {
            TimeUtils.formatNow("yyyy-MM-dd");
            // An overdue sync is submitted only when connected; otherwise nothing happens until a
            // later call.
            if (ConnectionManager.getInstance().getState().isConnected()) {
                Logger.info(
                        "OneDailyFragment SyncDataPresenter",
                        "tryToAutoSyncFromBack, exceed " + minutes + "minutes and is connected, prepare to auto sync");
                // Submitted with this presenter as callback, so its progress and result arrive
                // through onProgress and onResult.
                ActionDispatcher.getInstance().submit(new AutoSyncTask(), this);
                if (view != null) {
                    view.onAutoSyncStart();
                }
            }
        }

        String time = TimeUtils.formatNow("yyyy-MM-dd HH:mm");
        // The default makes the first check run as soon as the other conditions hold.
        String lastTime = DeviceManager.getInstance().getPreferences().getString("KEY_LAST_HANDLE_INCOMING_CALL_TIME", "1970-01-01 00:00");
        int minutesSinceCheck = TimeUtils.getMinutesBetween(lastTime, time);
        // minutes between two incoming-call checks
        int checkIntervalMinutes = DeviceManager.getInstance().getPreferences().getBoolean("KEY_SERVER_ALPHA", false) ? 5 : 12 * 60;
        boolean isNetwork = NetworkUtils.isNetworkAvailable();
        // The check needs the interval to have passed, a network, and DeviceStatus.status equal to
        // 0; the interval is 5 minutes with the server-alpha flag and 720 otherwise.
        if (minutesSinceCheck >= checkIntervalMinutes && isNetwork && DeviceStatus.status == 0) {
            Logger.warn("OneDailyFragment SyncDataPresenter", " invoke runCheckIncomingCallRecords() ....");
            FirewallManager.getInstance().runCheckIncomingCallRecords();
            // The time is saved only after the check runs, so skipped calls do not restart the
            // interval.
            DeviceManager.getInstance().getPreferences().putString("KEY_LAST_HANDLE_INCOMING_CALL_TIME", TimeUtils.formatNow("yyyy-MM-dd HH:mm"));
        }
    }

    @Override
    public void onProgress(int resultType, int progress, int handler) {
        if (view != null) {
            view.onSyncProgress(resultType, progress);
        }
    }

    @Override
    public void onResult(int resultType, int errorCode) {
        Logger.info("OneDailyFragment SyncDataPresenter", "onResult, resultType = " + resultType);
        // Any result ends the syncing state, whichever task produced it.
        syncing = false;
        if (view != null) {
            view.onSyncResult(resultType, errorCode);
        }
    }

    public void onSyncStart() {
        if (view != null) {
            view.onSyncRequested();
        }
    }

    /**
     * Undoes the registrations made by the constructor and startSync; without it the connection
     * callback stays registered and keeps calling onSyncStart.
     */
    public void release() {
        if (syncTask != null) {
            syncTask.removeCallback(this);
        }
        unregisterConnectionListener();
    }
}
