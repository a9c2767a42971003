/*
 * Draws one labelled bar per kilometre split. Mode 9 labels the splits with speed and the other
 * modes with the split's own pace. Every bar's length is its speed relative to the fastest split,
 * so a pace page also gives the quickest kilometre the longest bar.
 */
package com.yf.smart.weloopx.module.sport.fragment;

import com.squareup.otto.Subscribe;
import com.yf.lib.sport.entities.sport.PaceCircleEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.sport.entity.SportDetailData;
import com.yf.smart.weloopx.module.sport.event.UpdateFragmentEvent;

import java.util.List;

/**
 * The kilometre splits of a run (pace) or a ride (speed), a bar each; the fastest split has the
 * longest bar.
 */
public class PaceSpeedFragment extends SportPageFragment {

    public static PaceSpeedFragment newInstance(SportDetailData detail) {
        return withDetail(new PaceSpeedFragment(), detail);
    }

    @Subscribe
    public void onUpdateFragmentEvent(UpdateFragmentEvent event) {
        show(event.getEntity());
    }

    @Override
    protected boolean draw(SportDetailData detail) {
        int mode = detail.getActivityEntity().getMode();
        boolean riding = mode == 9;
        addTitle(getString(riding ? R.string.sport_speed : R.string.sport_pace)).setTextColor(modeColor(mode));
        List<PaceCircleEntity> circles = detail.getPaceCircleEntities();
        if (circles == null || circles.isEmpty()) {
            addRow(getString(R.string.sport_no_data), "");
            return true;
        }
        // The fastest split speed is the scale for the bars. If every split has zero duration, it
        // stays 0 and all bars get a share of 0.
        float fastest = 0;
        for (PaceCircleEntity circle : circles) {
            fastest = Math.max(fastest, speed(circle));
        }
        for (PaceCircleEntity circle : circles) {
            String value = riding ? getString(R.string.unit_km_per_hour, speed(circle)) : formatPace(circle.getPaceInSecond());
            // The share is speed over fastest; splits at 12 and 10 km/h get bars of 1.0 and about
            // 0.83.
            addBarRow(getString(R.string.sport_km_index, circle.getIndex()), value, fastest == 0 ? 0 : speed(circle) / fastest, modeColor(mode));
        }
        return true;
    }

    private static float speed(PaceCircleEntity circle) {
        // Metres × 3.6 ÷ seconds gives km/h; 1000 m in 300 s gives 12. A zero or negative duration
        // gives 0 rather than dividing by zero.
        return circle.getDurationInSecond() <= 0 ? 0 : circle.getDistanceInMeter() * 3.6f / circle.getDurationInSecond();
    }
}
