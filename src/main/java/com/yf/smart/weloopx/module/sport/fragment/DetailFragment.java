/*
 * Builds the summary rows from the record head. It adds swim lap and stroke totals for mode 10 and
 * the group count for mode 12. Mode 12 shows no distance and no pace; mode 9 shows average speed
 * instead of pace. Colours and formatting come from SportPageFragment.
 */
package com.yf.smart.weloopx.module.sport.fragment;

import com.squareup.otto.Subscribe;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.util.TimeUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.sport.entity.SportDetailData;
import com.yf.smart.weloopx.module.sport.event.UpdateFragmentEvent;

/**
 * The record's summary, for every sport: distance, duration, training time, pace or speed,
 * calories and heart rate, plus the laps of a swim and the groups of an anaerobic training.
 */
public class DetailFragment extends SportPageFragment {

    public static DetailFragment newInstance(SportDetailData detail) {
        return withDetail(new DetailFragment(), detail);
    }

    @Subscribe
    public void onUpdateFragmentEvent(UpdateFragmentEvent event) {
        show(event.getEntity());
    }

    @Override
    protected boolean draw(SportDetailData detail) {
        ActivityEntity activity = detail.getActivityEntity();
        int mode = activity.getMode();
        addTitle(getString(R.string.sport_detail)).setTextColor(modeColor(mode));
        if (mode != 12) {
            // Metres divided by 1000 as a float, so 5230 m is passed as 5.23 to the km format.
            addRow(getString(R.string.sport_distance), getString(R.string.unit_km, activity.getDistanceInMeter() / 1000f));
        }
        addRow(getString(R.string.sport_duration), TimeUtils.formatDuration(activity.getDurationInSecond()));
        // Falls back to the full duration when the extension is missing or its training time is 0,
        // so the speed and pace below always have a time to divide by when the duration is
        // positive.
        int trainingTime = activity.getExtension() != null && activity.getExtension().getTrainingTime() != 0
                ? activity.getExtension().getTrainingTime() : activity.getDurationInSecond();
        addRow(getString(R.string.sport_training_time), TimeUtils.formatDuration(trainingTime));
        // Both values must be positive, which keeps the divisions below away from zero.
        if (activity.getDistanceInMeter() > 0 && trainingTime > 0) {
            if (mode == 9) {
                // Metres × 3.6 ÷ seconds gives km/h; 10000 m over 1800 s gives 20.
                addRow(getString(R.string.sport_avg_speed), getString(R.string.unit_km_per_hour, activity.getDistanceInMeter() * 3.6f / trainingTime));
            } else if (mode != 12) {
                // Integer seconds per kilometre, truncated: 1800 s over 5000 m gives 360, which
                // formatPace shows as 6 minutes 0 seconds.
                addRow(getString(R.string.sport_avg_pace), formatPace(trainingTime * 1000 / activity.getDistanceInMeter()));
            }
        }
        addRow(getString(R.string.sport_calorie), getString(R.string.unit_kcal, activity.getCalorie()));
        // Heart-rate rows appear only for positive values, so a record without heart rate shows
        // neither row.
        if (activity.getAvgHeartRate() > 0) {
            addRow(getString(R.string.sport_avg_heart_rate), getString(R.string.unit_bpm, activity.getAvgHeartRate()));
        }
        if (activity.getMaxHeartRate() > 0) {
            addRow(getString(R.string.sport_max_heart_rate), getString(R.string.unit_bpm, activity.getMaxHeartRate()));
        }
        // The total stroke count is the sum of getShakeCount over all laps.
        if (mode == 10 && detail.getLaps() != null) {
            int strokes = 0;
            for (LapSpeedEntity lap : detail.getLaps()) {
                strokes += lap.getShakeCount();
            }
            addRow(getString(R.string.sport_lap_count), String.valueOf(detail.getLaps().size()));
            addRow(getString(R.string.lap_total_strokes), String.valueOf(strokes));
        }
        if (mode == 12 && detail.getAnaerobicGroups() != null) {
            addRow(getString(R.string.sport_group_count), String.valueOf(detail.getAnaerobicGroups().size()));
        }
        return true;
    }
}
