/*
 * Turns one day's heart-rate samples into chart data. loadHeartRates drops samples with a
 * non-positive rate and sorts the rest by time. In a single pass it then builds x values as hours
 * of the day, y values as rates, and the minimum, maximum, their times and an integer average, and
 * hands the result to the view. Nothing is sent when no valid sample remains.
 */
package com.yf.smart.weloopx.module.goal.presenter;

import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.smart.weloopx.core.model.CameraSettings;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;
import com.yf.smart.weloopx.module.goal.entity.DynamicHeartRateViewEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HeartRatePresenter extends BasePresenter {

    HeartRateView view;
    String happenDate;


    public HeartRatePresenter(HeartRateView view, String happenDate) {
        this.view = view;
        this.happenDate = happenDate;
    }


    public void loadHeartRates() {
        List<HeartRateEntity> entities = CameraSettings.getInstance().getHeartRates(happenDate);
        // Filtering comes before sorting, so zero readings never count toward min, max or average.
        entities = filterValidRates(entities);
        if (entities != null && entities.size() > 0) {
            // Ascending time order keeps xData increasing from left to right on the chart.
            Collections.sort(entities, new Comparator<HeartRateEntity>() {
                @Override
                public int compare(HeartRateEntity o1, HeartRateEntity o2) {
                    if (o1.getHappenDate() > o2.getHappenDate()) {
                        return 1;
                    } else if (o1.getHappenDate() == o2.getHappenDate()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            Calendar calendar = Calendar.getInstance();
            float xData[] = new float[entities.size()];
            float yData[] = new float[entities.size()];
            // Seeded from the earliest sample; the loop visits it again, so the seed serves only
            // as a starting comparison.
            int heartRateMax = entities.get(0).getTimes();
            int heartRateMin = entities.get(0).getTimes();

            long maxRateTime = entities.get(0).getHappenDate();
            long minRateTime = maxRateTime;

            int heartRateSum = 0;
            for (int i = 0; i < entities.size(); i++) {
                HeartRateEntity entity = entities.get(i);
                // happenDate is treated as seconds, hence the scaling to milliseconds.
                calendar.setTimeInMillis(entity.getHappenDate() * 1000L);
                // Fractional hour in the default time zone: a sample at 14:30 gives 14.5, and one
                // at 09:15 gives 9.25.
                xData[i] = (float) (calendar.get(Calendar.HOUR_OF_DAY) + (calendar.get(Calendar.MINUTE) / 60.0));
                yData[i] = entity.getTimes();
                heartRateSum += entity.getTimes();
                // Using <= means a tie moves maxRateTime to the later sample: rates 60, 80, 80 give
                // maxRateTime at the third sample.
                if (heartRateMax <= entity.getTimes()) {
                    heartRateMax = entity.getTimes();
                    maxRateTime = entity.getHappenDate();
                }
                // Using >= likewise puts minRateTime at the latest sample that holds the minimum.
                if (heartRateMin >= entity.getTimes()) {
                    heartRateMin = entity.getTimes();
                    minRateTime = entity.getHappenDate();
                }
            }

            DynamicHeartRateViewEntity dhrEntity = new DynamicHeartRateViewEntity();
            dhrEntity.setHeartRateEntities(entities);

            dhrEntity.setXData(xData);
            dhrEntity.setYData(yData);

            dhrEntity.setHeartRateMin(heartRateMin);
            dhrEntity.setHeartRateMax(heartRateMax);

            dhrEntity.setMaxRateTime(maxRateTime);
            dhrEntity.setMinRateTime(minRateTime);

            // Integer division truncates: rates 60, 70 and 75 sum to 205 and average 68.
            dhrEntity.setHeartRateAverage(heartRateSum / entities.size());

            view.onHeartRateLoaded(dhrEntity);
        }
    }

    /**
     * Builds a new list of the samples whose rate is above zero and leaves the input list
     * unchanged; an empty input gives an empty list.
     */
    private List<HeartRateEntity> filterValidRates(List<HeartRateEntity> entities) {

        List<HeartRateEntity> validRates = new ArrayList<>();

        for (HeartRateEntity rate : entities) {
            if (rate.getTimes() > 0) {
                validRates.add(rate);
            }
        }

        return validRates;
    }
}
