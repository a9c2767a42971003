/*
 * Keeps a persisted riding session in step with sport data reported by a device, adding GPS track
 * points when a fix is available. Every onRiding or onEndRiding call first runs prepareContext,
 * which loads or creates the RidingContext from SportModel JSON and replaces it when the old one
 * has ended or its start time differs. updateRidingStatus then restarts GPS, re-arms a main-thread
 * watchdog, maps provider status to a location status, and decides whether device distance
 * overrides GPS distance. Valid fixes schedule a delayed save on a worker thread, and ending a
 * ride saves at once.
 */
package com.yf.smart.weloopx.sportfeedback;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yf.lib.bluetooth.protocol.data.RidingData;
import com.yf.lib.bluetooth.protocol.model.LocationStatus;
import com.yf.lib.bluetooth.protocol.model.SportType;
import com.yf.lib.util.TimeUtils;
import com.yf.lib.tools.WorkerHandler;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.AlarmModel;
import com.yf.smart.weloopx.core.model.ConfigModel;
import com.yf.smart.weloopx.core.sport.SportModel;
import com.yf.smart.weloopx.device.setting.model.DeviceSettingItem;
import com.yf.smart.weloopx.device.setting.model.DeviceSettingKey;
import com.yf.smart.weloopx.device.setting.model.DeviceSettingManager;

public class RidingManagerImpl extends RidingManager {

    /**
     * Empty array used only as a monitor. It guards loading the context and serialising it for a
     * save.
     */
    private final byte[] lock = new byte[0];

    private WorkerHandler savingHandler;

    /**
     * Serialises the current context and stores it as SportModel user data. Any exception from
     * saving is ignored, and nothing is written while the context is null.
     */
    private final Runnable saveContextRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                if (ridingContext != null) {
                    try {
                        SportModel.getInstance().saveUserData(ridingContext.toString());
                    } catch (Exception ex) {

                    }

                }
            }

        }
    };

    GpsLocationProvider locationProvider;

    RidingContext ridingContext;

    /**
     * Bound to the main looper, so the watchdog and every locationProvider.stop() call run on the
     * main thread.
     */
    private Handler handler;

    public RidingManagerImpl(Context context) {
        this.locationProvider = GpsLocationProvider.getInstance(context);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void stop() {

    }

    /**
     * Watchdog that runs when no onRiding call re-arms it within the configured timeout. It quits
     * the saving worker, stops GPS and marks the context ended, so the next call starts a fresh
     * context.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {

            Logger.info("RidingManagerImpl", " run deviceRunningTimeoutForLocalLocation");

            if (savingHandler != null) {
                savingHandler.quit();
                savingHandler = null;
            }
            locationProvider.stop();
            if (ridingContext != null) {
                ridingContext.setStatus(RidingContext.RIDING_END);
            }
        }
    };

    @Override
    public RidingContext onRiding(RidingData ridingData) {
        // Must run first: it guarantees ridingContext is non-null and belongs to this ride's start
        // time.
        prepareContext(ridingData);
        Logger.info("RidingManagerImpl", "onRiding=" + ridingData);

        updateRidingStatus(ridingData);
        Logger.info("RidingManagerImpl", "ridingContext=" + ridingContext);

        return ridingContext;
    }

    @Override
    public RidingContext onEndRiding(RidingData ridingData) {
        // If the stored context had already ended or has another start time, prepareContext
        // replaces it with a new one, which is then ended here straight away.
        prepareContext(ridingData);

        Logger.info("RidingManagerImpl", "onEndRiding=" + ridingData);


        ridingContext.setStatus(RidingContext.RIDING_END);
        ridingContext.setLocationStatus(LocationStatus.locatingEnd);

        //主线程停止GPS监听
        handler.removeCallbacks(timeoutRunnable);
        handler.post(new Runnable() {
            @Override
            public void run() {
                locationProvider.stop();
            }
        });

        if (savingHandler != null) {
            savingHandler.quit();
            savingHandler = null;
        }

        Logger.info("RidingManagerImpl", "ridingContext=" + ridingContext);


        // The save happens synchronously on the caller's thread, because the saving worker has
        // just been quit.
        ridingContext.setSuccessTimeStampInSecond(System.currentTimeMillis() / 1000);

        SportModel.getInstance().saveUserData(ridingContext.toString());

        return ridingContext;
    }

    private void prepareContext(RidingData ridingData) {
        // Created lazily and created again after an end or a timeout has quit it.
        if (savingHandler == null) {
            savingHandler = WorkerHandler.create("saving_handler");
        }

        // Double-checked so the stored JSON is loaded only once. An empty string or a parse
        // failure falls back to a new context.
        if (ridingContext == null) {
            synchronized (lock) {
                if (ridingContext == null) {
                    String contextJson = SportModel.getInstance().getUserData();

                    Logger.info("RidingManagerImpl", "SportModel loadRidingContext=" + contextJson);
                    if (!TextUtils.isEmpty(contextJson)) {
                        try {
                            ridingContext = RidingContext.fromJson(contextJson, RidingContext.class);
                        } catch (Throwable e) {

                        }
                    }

                    if (ridingContext == null) {
                        ridingContext = new RidingContext();
                    }
                    // Counting from load time keeps the no-location timeout from firing at once on
                    // an old timestamp.
                    ridingContext.setSuccessTimeStampInSecond(System.currentTimeMillis() / 1000);
                }

            }
        }

        // Example: the stored context has start 1000 and the device reports 2000, so a new context
        // with start 2000 replaces it and the old track is dropped.
        if (ridingContext.getStatus() == RidingContext.RIDING_END) {

            Logger.info("RidingManagerImpl", "ridingContext.getStatus() == RidingContext.RIDING_END");

            ridingContext = new RidingContext();
            ridingContext.setStartTimeInSecond(ridingData.getStartTimeInSecond());

            ridingContext.setSuccessTimeStampInSecond(System.currentTimeMillis() / 1000);
        } else if (ridingContext.getStartTimeInSecond() != ridingData.getStartTimeInSecond()) {
            Logger.info("RidingManagerImpl", "ridingContext.getStartTime()=" + ridingContext.getStartTimeInSecond() + " paramRiding.getStartTime()=" + ridingData.getStartTimeInSecond());

            ridingContext = new RidingContext();
            ridingContext.setStartTimeInSecond(ridingData.getStartTimeInSecond());
            ridingContext.setSuccessTimeStampInSecond(System.currentTimeMillis() / 1000);
        }

    }

    private void updateRidingStatus(RidingData ridingData) {

        // An ended context is not updated further until prepareContext replaces it.
        if (ridingContext.getStatus() == RidingContext.RIDING_END) {
            return;
        }

        //启动GPS监听
        locationProvider.start();

        //启动监听超时切换
        handler.removeCallbacks(timeoutRunnable);
        int timeOutInSecond = ConfigModel.getInstance().getLocationTimeoutInSecond();
        Logger.info("RidingManagerImpl", " timeOutInSecond = " + timeOutInSecond);
        handler.postDelayed(timeoutRunnable, timeOutInSecond * 1000);

        //获取位置状态
        int status = locationProvider.getStatus();

        ridingContext.setNumberOfSatellite(locationProvider.getNumberOfSatellites());

        //设置轨迹功能
        boolean resetDistance = true;
        // A disabled track setting wins over any GPS state. Provider status -1 maps to locating,
        // -2 to GPS disabled, 2 to a fix, and any other value to failed.
        if (!isRunningTrackEnabled()) {
            ridingContext.setLocationStatus(LocationStatus.locatingSportTrackDisable);
        } else if (status == -1) {
            ridingContext.setLocationStatus(LocationStatus.locating);
        } else if (status == -2) {
            ridingContext.setLocationStatus(LocationStatus.locatingGPSDisable);
        } else if (status == 2) {

            // Status becomes 1, which below selects the configured no-location timeout instead of
            // the default 30 seconds.
            ridingContext.setStatus(1);
            ridingContext.setLocationStatus(LocationStatus.locatingSuccess);

            // A null or invalid fix falls back to locating and leaves resetDistance true, so
            // device distance may take over.
            if (handleLocation(locationProvider.getLocation())) {
                resetDistance = false;
            } else {
                Logger.info("RidingManagerImpl", "handleLocation() false");
                ridingContext.setLocationStatus(LocationStatus.locating);
            }
        } else {
            ridingContext.setLocationStatus(LocationStatus.locatingFailed);
        }

        Logger.debug("RidingManagerImpl", "onRidingContext, ridingContext.getLocationStatus = " + ridingContext.getLocationStatus());

        int timeout = 30;

        if (ridingContext.getStatus() == 1) {
            timeout = ConfigModel.getInstance().getNoLocationTimeoutInSecond();
        }

        // Example with a timeout of 30: a last success 40 s ago gives failed. At 70 s ago, which
        // is over 60, the timestamp is reset to now instead and the status stays locating for
        // another full timeout.
        if (ridingContext.getLocationStatus() == LocationStatus.locating) {
            long duration = System.currentTimeMillis() / 1000 - ridingContext.getSuccessTimeStampInSecond();
            if (duration > 2 * timeout) {
                ridingContext.setSuccessTimeStampInSecond(System.currentTimeMillis() / 1000);
            } else if (duration > timeout) {
                Logger.info("RidingManagerImpl", "RidingNoLocationTimeout getSuccessTimeStampInSecond=" + TimeUtils.formatTimestamp("yyyy-MM-dd HH:mm:ss", ridingContext.getSuccessTimeStampInSecond()));
                ridingContext.setLocationStatus(LocationStatus.locatingFailed);
            }

        }

        //骑行按100米、其他按10米比较距离
        int deviceDistance;
        double lastGpsDistance;
        // Rides compare in 100 m units, other sports in 10 m units, with half a unit added to the
        // GPS side. Example ride: GPS 1230 m gives 12.8 and device 1350 m gives 13, so the context
        // takes 1350 m and its GPS item is reset.
        if (SportType.ride == ridingData.getSportType()) {
            lastGpsDistance = (ridingContext.getDistanceInMeter() + 50.0) / 100.0;
            deviceDistance = ridingData.getDistance() / 100;
        } else {
            lastGpsDistance = (ridingContext.getDistanceInMeter() + 5.0) / 10.0;
            deviceDistance = ridingData.getDistance() / 10;
        }

        // Only done when this call produced no valid fix, so a live GPS track keeps its own
        // distance.
        if (lastGpsDistance < deviceDistance && resetDistance) {
            Logger.info("RidingManagerImpl", " lastGpsDistance = " + lastGpsDistance + ", deviceDistance = " + deviceDistance);

            ridingContext.setDistanceInMeter(ridingData.getDistance());
            ridingContext.resetGpsItem();
        }


        // In these states GPS is not useful. Tracking stops, the watchdog is cancelled, and the
        // timestamp is refreshed so the timeout does not count from an older fix.
        if (ridingContext.getLocationStatus() == LocationStatus.locatingGPSDisable ||
                ridingContext.getLocationStatus() == LocationStatus.locatingFailed ||
                ridingContext.getLocationStatus() == LocationStatus.locatingSportTrackDisable) {

            //主线程停止GPS监听
            handler.removeCallbacks(timeoutRunnable);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    locationProvider.stop();
                }
            });

            ridingContext.setSuccessTimeStampInSecond(System.currentTimeMillis() / 1000);

            if (ridingContext.getStatus() == 0) {
                ridingContext.setStatus(1);
            }
        }

        if (ridingContext.getLocationStatus() == LocationStatus.locatingSuccess &&
                savingHandler != null) {
            // Debounced: a fix arriving within 500 ms replaces the pending save, so one burst of
            // fixes causes a single write.
            savingHandler.removeCallbacks(saveContextRunnable);
            savingHandler.postDelayed(saveContextRunnable, 500);
        }
    }


    /**
     * Returns true for any valid fix, even when it is not recorded. A point is added only when its
     * second-level timestamp differs from the last stored item and the provider is still locating.
     */
    private boolean handleLocation(Location location) {

        if (location == null) {
            return false;
        }

        if (GpsLocationProvider.isValidLocation(location)) {

            long timestamp = location.getTime() / 1000;
            if (ridingContext.getLocationItem() == null || timestamp != ridingContext.getLocationItem().getTimestampInSecond()) {

                if (locationProvider.isLocating()) {

                    // Uses the fix time, not the current time, so the no-location timeout is
                    // measured from the last recorded point.
                    ridingContext.setSuccessTimeStampInSecond(timestamp);
                    ridingContext.addNewLocation(location);

                    AlarmModel.getInstance().recordLocation(timestamp, location.getLatitude(), location.getLongitude(), location.getAltitude(),
                            location.getAccuracy(), location.getSpeed(), false);

                }

            }

            return true;
        } else {
            Logger.info("RidingManagerImpl", " isNotValidLocation");
        }
        return false;
    }


    private boolean isRunningTrackEnabled() {
        DeviceSettingItem item = DeviceSettingManager.getInstance().getItem(DeviceSettingKey.runningTrack);

        // A missing setting counts as disabled.
        if (item == null) {
            return false;
        }
        if (item.isEnabled()) {
            return true;
        }

        return false;
    }

}
