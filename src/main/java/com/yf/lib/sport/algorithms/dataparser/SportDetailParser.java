/*
 * parse is the entry point: it puts the head into the detail, then passes each part of the raw
 * data to a private builder. The three chart builders share chart() to turn point lists into
 * arrays with their minimum, maximum and average. Splits and charts take differences between
 * neighbouring samples, so samples are read as time-ordered with running distance and step totals,
 * and they need at least two. The only shared state read is SportConfig's filter switch.
 */
package com.yf.lib.sport.algorithms.dataparser;

import com.yf.lib.sport.config.SportConfig;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.lib.sport.entities.sport.GpsItemEntity;
import com.yf.lib.sport.entities.sport.PaceCircleEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.sport.entities.sport.SportDetailEntity;
import com.yf.lib.sport.entities.sport.SportSampleEntity;
import com.yf.lib.sport.entities.ui.TimeChartViewEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns a record's raw data into what the detail screen draws: the track (smoothed when the
 * Gaussian filter is on), kilometre splits and the pace, altitude and cadence charts from the
 * periodic samples, and the laps, states, sets and heart rates as they are (heart rates sorted by
 * time). Samples without distance (indoor runs) get it from the steps and a stride taken from the
 * user's stature.
 */
public class SportDetailParser {

    /** Stride length as a share of the stature. */
    private static final float STRIDE_PER_STATURE = 0.415f;

    public static SportDetailEntity parse(ActivityEntity activityEntity, SportDataEntity data, short statureCm) {
        SportDetailEntity detail = new SportDetailEntity();
        detail.setActivityEntity(activityEntity);
        if (data == null) {
            return detail;
        }
        List<GpsItemEntity> track = data.getGpsItems();
        // smooth builds a new list, so the data's own track is left untouched; with the filter
        // off, or no track, that same list goes to the detail.
        if (track != null && SportConfig.getInstance().isGaussianFilterEnabled()) {
            track = smooth(track);
        }
        detail.setGpsItemEntities(track);
        List<SportSampleEntity> samples = data.getSamples();
        if (samples != null && samples.size() > 1) {
            // Runs before the builders because it may rewrite every sample's distance, which the
            // splits and the pace chart read.
            fillDistanceFromSteps(samples, statureCm);
            detail.setPaceCircleEntities(buildPaceCircles(samples));
            detail.setPaceChartEntity(buildPaceChart(samples));
            detail.setAltitudeChartEntity(buildAltitudeChart(samples));
            detail.setSpmChartEntity(buildSpmChart(samples));
        }
        detail.setSwimLapEntities(data.getLaps());
        detail.setStatusEntities(data.getStatuses());
        detail.setAnaerobicEntities(data.getAnaerobics());
        if (data.getHeartRates() != null) {
            // Sorted on a copy, which leaves the data's own list in its order; the sort is stable,
            // so entries with the same time keep their relative order.
            List<HeartRateEntity> heartRates = new ArrayList<>(data.getHeartRates());
            Collections.sort(heartRates, (a, b) -> Long.compare(a.getHappenDate(), b.getHappenDate()));
            detail.setHeartRateEntities(heartRates);
        }
        return detail;
    }

    /**
     * Weights 1-2-1 over each point and its neighbours; the ends stay as they are.
     */
    private static List<GpsItemEntity> smooth(List<GpsItemEntity> track) {
        List<GpsItemEntity> result = new ArrayList<>(track.size());
        for (int i = 0; i < track.size(); i++) {
            GpsItemEntity p = track.get(i);
            if (i == 0 || i == track.size() - 1) {
                result.add(p);
                continue;
            }
            // Middle values read the original neighbours, not smoothed ones, because results go to
            // a separate list. Example: latitudes 10, 12, 10 make the middle (10 + 24 + 10) / 4 =
            // 11. A track of one or two points comes back unchanged.
            GpsItemEntity a = track.get(i - 1);
            GpsItemEntity b = track.get(i + 1);
            result.add(new GpsItemEntity(p.getTimestampInSecond(),
                    (a.getLatitude() + 2 * p.getLatitude() + b.getLatitude()) / 4,
                    (a.getLongitude() + 2 * p.getLongitude() + b.getLongitude()) / 4,
                    p.getAltitude()));
        }
        return result;
    }

    private static void fillDistanceFromSteps(List<SportSampleEntity> samples, short statureCm) {
        SportSampleEntity last = samples.get(samples.size() - 1);
        // The last sample decides for the whole list: a positive final distance means distances
        // were recorded, and zero steps or no stature leave nothing to derive them from.
        if (last.getDistanceInMeter() > 0 || last.getStepCount() <= 0 || statureCm <= 0) {
            return;
        }
        // Example: 170 cm gives 170 × 0.415 / 100 = 0.7055 m per step, so a sample at 1000 steps
        // gets round(705.5) = 706 m.
        float strideInMeter = statureCm * STRIDE_PER_STATURE / 100f;
        for (SportSampleEntity sample : samples) {
            sample.setDistanceInMeter(Math.round(sample.getStepCount() * strideInMeter));
        }
    }

    /**
     * The time each whole kilometre was passed is interpolated between the samples around it; the
     * remainder after the last whole kilometre is a last, shorter split.
     */
    private static List<PaceCircleEntity> buildPaceCircles(List<SportSampleEntity> samples) {
        List<PaceCircleEntity> circles = new ArrayList<>();
        long start = samples.get(0).getTimestampInSecond();
        // Kept unrounded, so rounding one split's seconds never shifts where the next split
        // starts.
        double lastMark = start;
        int nextKm = 1;
        for (int i = 1; i < samples.size(); i++) {
            SportSampleEntity a = samples.get(i - 1);
            SportSampleEntity b = samples.get(i);
            // A loop rather than an if, because one gap between samples can pass several
            // kilometres. Gaps where distance did not grow are skipped, which also keeps the
            // division below from being by zero.
            while (b.getDistanceInMeter() >= nextKm * 1000 && b.getDistanceInMeter() > a.getDistanceInMeter()) {
                // Example: samples at 0 s/0 m, 300 s/800 m and 400 s/1200 m put kilometre 1 half
                // way from 800 to 1200 m, at 350 s, so split 1 is 1000 m in 350 s. The 200 m left
                // becomes split 2, taking 400 − 350 = 50 s.
                double share = (nextKm * 1000 - a.getDistanceInMeter()) / (double) (b.getDistanceInMeter() - a.getDistanceInMeter());
                double at = a.getTimestampInSecond() + share * (b.getTimestampInSecond() - a.getTimestampInSecond());
                circles.add(new PaceCircleEntity(nextKm, 1000, (int) Math.round(at - lastMark)));
                lastMark = at;
                nextKm++;
            }
        }
        SportSampleEntity last = samples.get(samples.size() - 1);
        int rest = last.getDistanceInMeter() - (nextKm - 1) * 1000;
        // A record that ends exactly on a whole kilometre gets no extra split; one under 1 km gets
        // a single split numbered 1 holding all its distance.
        if (rest > 0) {
            circles.add(new PaceCircleEntity(nextKm, rest, (int) Math.round(last.getTimestampInSecond() - lastMark)));
        }
        return circles;
    }

    /** Seconds per kilometre between samples that moved. */
    private static TimeChartViewEntity buildPaceChart(List<SportSampleEntity> samples) {
        List<Long> xs = new ArrayList<>();
        List<Float> ys = new ArrayList<>();
        for (int i = 1; i < samples.size(); i++) {
            SportSampleEntity a = samples.get(i - 1);
            SportSampleEntity b = samples.get(i);
            int meters = b.getDistanceInMeter() - a.getDistanceInMeter();
            long seconds = b.getTimestampInSecond() - a.getTimestampInSecond();
            // Pairs without a gain in distance or time are dropped, which avoids dividing by zero;
            // 200 m in 60 s plots 60 × 1000 / 200 = 300 s/km at the later sample's time.
            if (meters > 0 && seconds > 0) {
                xs.add(b.getTimestampInSecond());
                ys.add(seconds * 1000f / meters);
            }
        }
        return chart(xs, ys);
    }

    private static TimeChartViewEntity buildAltitudeChart(List<SportSampleEntity> samples) {
        List<Long> xs = new ArrayList<>();
        List<Float> ys = new ArrayList<>();
        for (SportSampleEntity sample : samples) {
            xs.add(sample.getTimestampInSecond());
            ys.add(sample.getAltitude());
        }
        return chart(xs, ys);
    }

    /** Steps per minute between samples. */
    private static TimeChartViewEntity buildSpmChart(List<SportSampleEntity> samples) {
        List<Long> xs = new ArrayList<>();
        List<Float> ys = new ArrayList<>();
        for (int i = 1; i < samples.size(); i++) {
            SportSampleEntity a = samples.get(i - 1);
            SportSampleEntity b = samples.get(i);
            long seconds = b.getTimestampInSecond() - a.getTimestampInSecond();
            if (seconds > 0) {
                xs.add(b.getTimestampInSecond());
                ys.add((b.getStepCount() - a.getStepCount()) * 60f / seconds);
            }
        }
        return chart(xs, ys);
    }

    private static TimeChartViewEntity chart(List<Long> xs, List<Float> ys) {
        if (xs.isEmpty()) {
            // Returns null rather than an empty chart when no pair qualified, so the detail may
            // lack a pace or cadence chart.
            return null;
        }
        long[] xData = new long[xs.size()];
        float[] yData = new float[ys.size()];
        float min = Float.MAX_VALUE;
        // Uses -Float.MAX_VALUE, not Float.MIN_VALUE, which is the smallest positive float and
        // would stay above any negative value, such as an altitude below sea level.
        float max = -Float.MAX_VALUE;
        float sum = 0;
        for (int i = 0; i < xData.length; i++) {
            xData[i] = xs.get(i);
            yData[i] = ys.get(i);
            min = Math.min(min, yData[i]);
            max = Math.max(max, yData[i]);
            sum += yData[i];
        }
        TimeChartViewEntity chart = new TimeChartViewEntity();
        chart.setxData(xData);
        chart.setyData(yData);
        chart.setMin(min);
        chart.setMax(max);
        chart.setAverage(sum / xData.length);
        return chart;
    }
}
