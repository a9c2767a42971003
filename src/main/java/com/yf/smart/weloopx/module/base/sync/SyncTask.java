/*
 * run checks the connection and asks the watch for the day's DailyData over Bluetooth. On success
 * it stores the data locally, then uploads it in two chained HTTP posts: source data first, sport
 * records second. Every path that gets an answer ends in finish, which reports the code to all
 * callbacks; only success of the last post goes through succeed. Progress runs 0 to 80 during the
 * transfer, reaches 90 after the first post and 100 at the end. Storing comes before uploading, so
 * a failed upload still leaves the day on the phone.
 */
package com.yf.smart.weloopx.module.base.sync;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yf.lib.bluetooth.api.BtCommand;
import com.yf.lib.bluetooth.api.BtCommandCallback;
import com.yf.lib.bluetooth.api.CommandResult;
import com.yf.lib.bluetooth.api.StopCode;
import com.yf.lib.bluetooth.protocol.data.DailyData;
import com.yf.lib.event.EventBus;
import com.yf.lib.log.Logger;
import com.yf.lib.sport.core.db.SportDbManager;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.AnaerobicEntity;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.util.TimeUtils;
import com.yf.smart.weloopx.core.model.CameraSettings;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.device.ConnectionManager;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.core.model.net.ApiRequest;
import com.yf.smart.weloopx.core.model.net.request.ApiUrls;
import com.yf.smart.weloopx.core.model.net.request.JsonRequestCallback;
import com.yf.smart.weloopx.core.model.net.request.ResultCallback;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.event.SyncDataSuccessEvent;
import com.yf.smart.weloopx.module.sport.activity.SportStatusHelper;

import org.xutils.x;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Syncs one day ("yyyy-MM-dd") with the watch: pulls the day's steps, goal, heart rates and sport
 * records, stores them in CameraSettings and the records with their raw data in the sport
 * database, uploads the day's source data and its sport records with their raw data,
 * stores the last-sync time and posts SyncDataSuccessEvent. Progress and the result go to the
 * callbacks; a watch out of reach ends it with ERROR_NOT_CONNECTED.
 */
public class SyncTask {
    private static final String TAG = "SyncTask";

    /**
     * The only result type; passed with every report.
     */
    public static final int RESULT_TYPE_DAILY = 1;

    /**
     * Codes passed to onResult. ERROR_UPLOAD means either post failed.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NOT_CONNECTED = 1;
    public static final int ERROR_DEVICE = 2;
    public static final int ERROR_UPLOAD = 3;

    /**
     * The day in DATE_FORMAT. It is sent to the watch as the command argument, parsed for the
     * stored day start, and posted as happenDate.
     */
    private final String date;
    /**
     * Copy-on-write, so removeCallback during a report does not disturb the loop over the
     * callbacks.
     */
    private final List<SyncCallback> callbacks = new CopyOnWriteArrayList<>();

    public SyncTask(String date) {
        this.date = date;
    }

    /**
     * Package-private, so only ActionDispatcher attaches callbacks. A null is skipped, which is
     * how syncs without a listener work.
     */
    void addCallback(SyncCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    /**
     * Stops further reports to this callback; removing one never added changes nothing.
     */
    public void removeCallback(SyncCallback callback) {
        callbacks.remove(callback);
    }

    void run() {
        // Checked before the command, so a disconnected watch fails at once without a Bluetooth
        // round trip.
        if (!ConnectionManager.getInstance().getState().isConnected()) {
            finish(ERROR_NOT_CONNECTED);
            return;
        }
        ConnectionManager.getInstance().sendCommand(BtCommand.getDailyData, date, new BtCommandCallback() {
            @Override
            public void onStart() {
                progress(0);
            }

            // Example: 300 of 1200 bytes gives 300*80/1200 = 20. The product is computed in long
            // before dividing, so large sizes do not overflow, and a zero total reports 0 instead
            // of dividing by zero.
            @Override
            public void onProgress(long totalSize, long sentSize) {
                // The transfer from the watch is the first 80 percent, the upload the rest.
                progress(totalSize > 0 ? (int) (sentSize * 80 / totalSize) : 0);
            }

            @Override
            public void onComplete(StopCode stopCode, CommandResult extra) {
                // A stop code other than success, a null result or a payload that is not DailyData
                // ends the sync. Only notConnected maps to ERROR_NOT_CONNECTED; every other case
                // maps to ERROR_DEVICE.
                if (stopCode != StopCode.success || extra == null || !(extra.getData() instanceof DailyData)) {
                    Logger.warn(TAG, "sync " + date + " stopped: " + stopCode);
                    finish(stopCode == StopCode.notConnected ? ERROR_NOT_CONNECTED : ERROR_DEVICE);
                    return;
                }
                DailyData data = (DailyData) extra.getData();
                // Stored before the upload starts, so the day is kept even when the upload fails.
                store(data);
                upload(data);
            }
        });
    }

    /**
     * Heart rates are saved keyed by the date string and the gain by its day start, both through
     * CameraSettings. Each sport record goes to SportDbManager with its raw data as JSON.
     */
    private void store(DailyData data) {
        // Milliseconds of the parsed day divided by 1000, so happenDate is in epoch seconds like
        // the heart-rate times.
        long dayStart = TimeUtils.parseCalendar(TimeUtils.DATE_FORMAT, date).getTimeInMillis() / 1000;
        DailyGainEntity gain = new DailyGainEntity();
        gain.setHappenDate(dayStart);
        gain.setStepCount(data.getStepCount());
        gain.setGoal(data.getGoal());
        List<HeartRateEntity> heartRates = new ArrayList<>();
        for (DailyData.HeartRate heartRate : data.getHeartRates()) {
            heartRates.add(new HeartRateEntity(heartRate.getTimeInSecond(), heartRate.getBpm()));
        }
        CameraSettings.getInstance().saveHeartRates(date, heartRates);
        CameraSettings.getInstance().saveDailyGain(gain);
        for (DailyData.SportRecord record : data.getSportRecords()) {
            SportDbManager.getInstance().saveActivity(activityOf(record), record.getSportData().toJson());
        }
    }

    /**
     * The record's head as the sport library keeps it; from its raw data, the training time leaves
     * out the pauses and the group count counts the anaerobic groups as the detail does.
     */
    private static ActivityEntity activityOf(DailyData.SportRecord record) {
        ActivityEntity activity = new ActivityEntity();
        activity.setUuid(record.getUuid());
        activity.setMode(record.getMode());
        activity.setStartTimestampInSecond(record.getStartTimeInSecond());
        activity.setEndTimestampInSecond(record.getEndTimeInSecond());
        // End minus start, narrowed to int: start 1000 and end 4600 give 3600 seconds.
        activity.setDurationInSecond((int) (record.getEndTimeInSecond() - record.getStartTimeInSecond()));
        activity.setDistanceInMeter(record.getDistanceInMeter());
        SportDataEntity data = record.getSportData();
        // Starts at the whole duration and subtracts every segment mark that buildSegmentMarks
        // returns. With 3600 seconds and marks of 120 and 300 it ends at 3180.
        int trainingTime = activity.getDurationInSecond();
        for (SportStatusHelper.SportSegmentMark pause : SportStatusHelper.buildSegmentMarks(data.getStatuses(), activity)) {
            trainingTime -= pause.durationSecond;
        }
        // Each group and action pair is keyed as groupIndex*1000+actionType, so repeated sets of
        // one action in one group count once. Group 2 with action 7 gives 2007 however many such
        // sets exist. Keys stay distinct while actionType is in 0..999.
        Set<Integer> groups = new HashSet<>();
        // Without anaerobic data the group count is 0.
        if (data.getAnaerobics() != null) {
            for (AnaerobicEntity set : data.getAnaerobics()) {
                groups.add(set.getGroupIndex() * 1000 + set.getActionType());
            }
        }
        ActivityEntity.Extension extension = new ActivityEntity.Extension();
        extension.setTrainingTime(trainingTime);
        extension.setGroupCount(groups.size());
        activity.setExtension(extension);
        return activity;
    }

    /**
     * Posts the access token, the date and the day's step count, goal and heart rates, the last
     * three as one JSON string in sourceData.
     */
    private void upload(final DailyData data) {
        String token = UserDataModel.getInstance().getAccessToken();
        JsonObject source = new JsonObject();
        source.addProperty("stepCount", data.getStepCount());
        source.addProperty("goal", data.getGoal());
        JsonArray heartRates = new JsonArray();
        for (DailyData.HeartRate heartRate : data.getHeartRates()) {
            JsonObject item = new JsonObject();
            item.addProperty("happenDate", heartRate.getTimeInSecond());
            // Each heart rate goes up as happenDate, in seconds, and times, holding the bpm.
            item.addProperty("times", heartRate.getBpm());
            heartRates.add(item);
        }
        source.add("heartRates", heartRates);

        ApiRequest params = ApiRequest.create(ApiUrls.getUploadSourceDataUrl());
        params.addBodyParameter("accessToken", token);
        params.addBodyParameter("happenDate", date);
        params.addBodyParameter("sourceData", source.toString());
        // Success moves progress to 90 and chains the label upload; failure ends with ERROR_UPLOAD
        // and skips it.
        x.http().post(params, new JsonRequestCallback<>(ServerResult.class, new ResultCallback<ServerResult>() {
            @Override
            public void onSuccess(ServerResult result) {
                progress(90);
                uploadLabels(data);
            }

            @Override
            public void onFailure(int errCode, String message) {
                Logger.warn(TAG, "uploadSourceData failed " + errCode + " " + message);
                finish(ERROR_UPLOAD);
            }
        }));
    }

    private void uploadLabels(DailyData data) {
        // With no records there is nothing to send, so the sync succeeds without a second post.
        if (data.getSportRecords().isEmpty()) {
            succeed();
            return;
        }
        JsonArray labels = new JsonArray();
        for (DailyData.SportRecord record : data.getSportRecords()) {
            // Recomputed from the record, so the uploaded training time and group count equal what
            // store saved.
            ActivityEntity.Extension extension = activityOf(record).getExtension();
            JsonObject label = new JsonObject();
            label.addProperty("uuid", record.getUuid());
            label.addProperty("mode", record.getMode());
            label.addProperty("startTimeInSecond", record.getStartTimeInSecond());
            label.addProperty("endTimeInSecond", record.getEndTimeInSecond());
            label.addProperty("durationInSecond", record.getEndTimeInSecond() - record.getStartTimeInSecond());
            label.addProperty("distanceInMeter", record.getDistanceInMeter());
            label.addProperty("trainingTime", extension.getTrainingTime());
            label.addProperty("groupCount", extension.getGroupCount());
            // The raw sport data travels as a JSON string inside each label.
            label.addProperty("sourceData", record.getSportData().toJson());
            labels.add(label);
        }
        ApiRequest params = ApiRequest.create(ApiUrls.getUploadLabelDetailsUrl());
        params.addBodyParameter("accessToken", UserDataModel.getInstance().getAccessToken());
        params.addBodyParameter("labelDetails", labels.toString());
        x.http().post(params, new JsonRequestCallback<>(ServerResult.class, new ResultCallback<ServerResult>() {
            @Override
            public void onSuccess(ServerResult result) {
                succeed();
            }

            @Override
            public void onFailure(int errCode, String message) {
                Logger.warn(TAG, "uploadLabelDetails failed " + errCode + " " + message);
                finish(ERROR_UPLOAD);
            }
        }));
    }

    /**
     * Reached only after both posts succeed, or after the first when there are no records. The
     * last-sync time is written in epoch seconds before the 100 report, the event and the result.
     */
    private void succeed() {
        UserDataModel.getInstance().setLastSyncTime(System.currentTimeMillis() / 1000);
        progress(100);
        EventBus.getInstance().post(new SyncDataSuccessEvent());
        finish(ERROR_NONE);
    }

    private void progress(int percent) {
        for (SyncCallback callback : callbacks) {
            callback.onProgress(RESULT_TYPE_DAILY, percent, 0);
        }
    }

    /**
     * Logs the code, then reports it. Callbacks are never cleared, so a task run again reports to
     * them again.
     */
    private void finish(int errorCode) {
        Logger.info(TAG, "sync " + date + " result " + errorCode);
        for (SyncCallback callback : callbacks) {
            callback.onResult(RESULT_TYPE_DAILY, errorCode);
        }
    }
}
