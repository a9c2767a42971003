/*
 * Builds the chart column for the record's mode. Mode 10 gets a lap-duration chart only. Every
 * other mode gets pace (or speed for mode 9), altitude, cadence for modes 4 and 8, and heart rate,
 * followed by the zone bars. Time charts plot seconds from the record's start and share the
 * record-level segment marks as shaded bands.
 */
package com.yf.smart.weloopx.module.sport.fragment;

import com.squareup.otto.Subscribe;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.sport.entities.ui.TimeChartViewEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.sport.activity.SportStatusHelper;
import com.yf.smart.weloopx.module.sport.entity.SportDetailData;
import com.yf.smart.weloopx.module.sport.event.UpdateFragmentEvent;
import com.yf.smart.weloopx.module.sport.widget.ChartView;

import java.util.List;

/**
 * The record's charts over time, pauses shaded: pace (speed for a ride), altitude, cadence and
 * heart rate with the time in each zone. A swim shows the time of each lap, its pauses marked
 * between the laps.
 */
public class ChartFragment extends SportPageFragment {

    public static ChartFragment newInstance(SportDetailData detail) {
        return withDetail(new ChartFragment(), detail);
    }

    @Subscribe
    public void onUpdateFragmentEvent(UpdateFragmentEvent event) {
        show(event.getEntity());
    }

    @Override
    protected boolean draw(SportDetailData detail) {
        int mode = detail.getActivityEntity().getMode();
        int color = modeColor(mode);
        // Mode 10 returns here, so it never draws the time charts or the zone bars.
        if (mode == 10) {
            drawLaps(detail, color);
            return true;
        }
        TimeChartViewEntity pace = detail.getPaceChartEntity();
        // With mode 9 and no pace data, the else branch runs instead, and addTimeChart draws
        // nothing for a null chart.
        if (pace != null && mode == 9) {
            float[] speeds = new float[pace.getyData().length];
            for (int i = 0; i < speeds.length; i++) {
                // Each sample becomes 3600 divided by itself, so 180 becomes 20. Zero or negative
                // samples map to 0 rather than dividing by zero.
                speeds[i] = pace.getyData()[i] > 0 ? 3600f / pace.getyData()[i] : 0;
            }
            addTitle(getString(R.string.sport_speed));
            // The average is converted the same way as the samples, so the average line stays on
            // the same scale as the speed values.
            marks(addChart(offsets(pace.getxData(), start(detail)), speeds, pace.getAverage() > 0 ? 3600f / pace.getAverage() : 0, color), detail);
        } else {
            addTimeChart(R.string.sport_pace, pace, detail, color);
        }
        addTimeChart(R.string.sport_altitude, detail.getAltitudeChartEntity(), detail, color);
        // Cadence appears only for modes 4 and 8. Other modes skip it even when getSpmChartEntity
        // holds data.
        if (mode == 4 || mode == 8) {
            addTimeChart(R.string.sport_cadence, detail.getSpmChartEntity(), detail, color);
        }
        addTimeChart(R.string.heart_rate, detail.getHeartRateChart(), detail, color);
        addZones(detail.getHeartRateZoneDurations(), detail.getHeartRateZoneNames(), color);
        return true;
    }

    private void addTimeChart(int title, TimeChartViewEntity chart, SportDetailData detail, int color) {
        // A chart with no x data adds neither its title nor its chart, so an absent series leaves
        // no empty heading behind.
        if (chart == null || chart.getxData() == null || chart.getxData().length == 0) {
            return;
        }
        addTitle(getString(title));
        marks(addChart(offsets(chart.getxData(), start(detail)), chart.getyData(), chart.getAverage(), color), detail);
    }

    /**
     * Adds the same record-level segment marks to every time chart, as bands from start offset to
     * end offset.
     */
    private static void marks(ChartView chart, SportDetailData detail) {
        if (detail.getSegmentMarks() != null) {
            for (SportStatusHelper.SportSegmentMark mark : detail.getSegmentMarks()) {
                chart.addBand(mark.getStartOffset(), mark.getEndOffset());
            }
        }
    }

    private void drawLaps(SportDetailData detail, int color) {
        addTitle(getString(R.string.sport_lap_duration));
        List<LapSpeedEntity> laps = detail.getLapSpeedEntities();
        if (laps == null || laps.isEmpty()) {
            addRow(getString(R.string.sport_no_data), "");
            return;
        }
        // Laps are plotted at their index, 0, 1, 2 …, and each y value is that lap's duration in
        // seconds.
        float[] xs = new float[laps.size()];
        float[] ys = new float[laps.size()];
        float sum = 0;
        for (int i = 0; i < xs.length; i++) {
            xs[i] = i;
            ys[i] = laps.get(i).getDurationInSecond();
            sum += ys[i];
        }
        // The average line is the mean lap duration; laps of 60, 70 and 80 s give 70.
        ChartView chart = addChart(xs, ys, sum / xs.length, color);
        if (detail.getSegmentMarks() != null) {
            for (SportStatusHelper.SportSegmentMark mark : detail.getSegmentMarks()) {
                // Here a mark uses its position, not its offsets, as a band 0.2 wide centred
                // there. A position of 2.5 shades 2.4–2.6, between the bars at 2 and 3.
                chart.addBand(mark.position - 0.1f, mark.position + 0.1f);
            }
        }
    }

    /**
     * The origin for offsets(), so that each time chart's x values are seconds since the record
     * started.
     */
    private static long start(SportDetailData detail) {
        return detail.getActivityEntity().getStartTimestampInSecond();
    }
}
