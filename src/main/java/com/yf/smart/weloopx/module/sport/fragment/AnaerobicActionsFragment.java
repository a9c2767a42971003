/*
 * Lists each anaerobic group as a coloured title followed by one detail row. Data arrives through
 * show(), from the arguments or an update event, and is drawn by draw().
 */
package com.yf.smart.weloopx.module.sport.fragment;

import com.squareup.otto.Subscribe;
import com.yf.lib.util.TimeUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.sport.entity.AnaerobicActionGroupEntity;
import com.yf.smart.weloopx.module.sport.entity.SportDetailData;
import com.yf.smart.weloopx.module.sport.event.UpdateFragmentEvent;

/**
 * The groups of an anaerobic training, one entry each: group and action, sets, training time,
 * highest heart rate and rests.
 */
public class AnaerobicActionsFragment extends SportPageFragment {

    public static AnaerobicActionsFragment newInstance(SportDetailData detail) {
        return withDetail(new AnaerobicActionsFragment(), detail);
    }

    @Subscribe
    public void onUpdateFragmentEvent(UpdateFragmentEvent event) {
        show(event.getEntity());
    }

    @Override
    protected boolean draw(SportDetailData detail) {
        // A missing or empty group list still returns true, so the "no data" page counts as shown
        // and can be shared.
        if (detail.getAnaerobicGroups() == null || detail.getAnaerobicGroups().isEmpty()) {
            addTitle(getString(R.string.sport_no_data));
            return true;
        }
        int color = modeColor(detail.getActivityEntity().getMode());
        for (AnaerobicActionGroupEntity group : detail.getAnaerobicGroups()) {
            addTitle(getString(R.string.anaerobic_group_title, group.getGroup(), group.getActionType())).setTextColor(color);
            // A null set list or pause list counts as zero instead of failing, so a partly filled
            // group still gets its row.
            int sets = group.getAnaerobicEntities() == null ? 0 : group.getAnaerobicEntities().size();
            int rests = group.getPauseItems() == null ? 0 : group.getPauseItems().size();
            // The whole summary goes into the label side with an empty value. The train time is
            // cast to int, so any fraction of a second is dropped before formatting.
            addRow(getString(R.string.anaerobic_group_detail, sets, TimeUtils.formatDuration((int) group.getTrainTime()), group.getMaxHeartBeat(), rests), "");
        }
        return true;
    }
}
