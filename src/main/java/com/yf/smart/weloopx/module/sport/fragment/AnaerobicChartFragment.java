/*
 * Draws one heart-rate chart per anaerobic group, then the record's zone bars. It reads the
 * transient heartRateGroups, so after a restore it shows "no data" until an UpdateFragmentEvent
 * brings them back. Every chart uses the colour of the record's mode.
 */
package com.yf.smart.weloopx.module.sport.fragment;

import com.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.sport.activity.SportStatusHelper;
import com.yf.smart.weloopx.module.sport.entity.AnaerobicHeartRateGroupEntity;
import com.yf.smart.weloopx.module.sport.entity.SportDetailData;
import com.yf.smart.weloopx.module.sport.event.UpdateFragmentEvent;
import com.yf.smart.weloopx.module.sport.widget.ChartView;

/**
 * The heart rate of each anaerobic group over the group's time, its rests shaded, then the time
 * in each heart-rate zone.
 */
public class AnaerobicChartFragment extends SportPageFragment {

    public static AnaerobicChartFragment newInstance(SportDetailData detail) {
        return withDetail(new AnaerobicChartFragment(), detail);
    }

    @Subscribe
    public void onUpdateFragmentEvent(UpdateFragmentEvent event) {
        show(event.getEntity());
    }

    @Override
    protected boolean draw(SportDetailData detail) {
        int color = modeColor(detail.getActivityEntity().getMode());
        if (detail.getHeartRateGroups() == null || detail.getHeartRateGroups().isEmpty()) {
            addTitle(getString(R.string.sport_no_data));
            return true;
        }
        for (AnaerobicHeartRateGroupEntity group : detail.getHeartRateGroups()) {
            addTitle(getString(R.string.anaerobic_group_title, group.getGroup(), group.getActionType()));
            // The x list sets the length, and the y list is read at the same indices, so both
            // lists must have the same size.
            float[] xs = new float[group.getxDatas().size()];
            float[] ys = new float[xs.length];
            for (int i = 0; i < xs.length; i++) {
                // Shifts each time so that the group's chart starts at zero; a sample taken 30 s
                // after getStartTime is plotted at x = 30.
                xs[i] = group.getxDatas().get(i) - group.getStartTime();
                ys[i] = group.getyDatas().get(i);
            }
            ChartView chart = addChart(xs, ys, group.getAverage(), color);
            if (group.getPauseItemList() != null) {
                for (SportStatusHelper.SportSegmentMark mark : group.getPauseItemList()) {
                    // Every pause item of the group becomes a shaded band between its start and
                    // end offsets.
                    chart.addBand(mark.getStartOffset(), mark.getEndOffset());
                }
            }
        }
        // Drawn once, after all the groups; addZones returns without a title when either array is
        // null.
        addZones(detail.getHeartRateZoneDurations(), detail.getHeartRateZoneNames(), color);
        return true;
    }
}
