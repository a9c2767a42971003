/*
 * start and refresh each request the statistics list from SportModel, differing only in the
 * boolean flag, and pass the filtered list to the view. Filtering drops empty entries of two
 * modes, and an empty list is replaced by a single placeholder entry so the view still has
 * something to show.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.entity.sport.SportStatisticEntity;
import com.yf.smart.weloopx.core.sport.SportModel;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads per-mode statistics. The callbacks check view, so results arriving after destroy are
 * dropped.
 */
public class SportStatisticPresenter2 extends BasePresenter {
    private SportStatisticView view;

    public SportStatisticPresenter2(SportStatisticView view) {
        this.view = view;
    }

    public void start() {
        SportModel.getInstance().getSportStatistics(new ResultCallback<List<SportStatisticEntity>>() {
            @Override
            public void onSuccess(List<SportStatisticEntity> sportStatisticEntities) {
                if (view != null) {
                    view.showSportStatistics(filterStatistics(sportStatisticEntities));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (view != null) {
                    view.showError(errorCode, msg);
                }
            }
        }, false);
    }

    private List<SportStatisticEntity> filterStatistics(List<SportStatisticEntity> statistics) {
        // An empty result is turned into the one-entry placeholder list instead of an empty list.
        if (statistics.size() == 0) {
            return getPlaceholderStatistics();
        }

        List<SportStatisticEntity> list = new ArrayList<>();
        if (statistics != null) {
            for (SportStatisticEntity entity : statistics) {
                // Entries of mode 9 or 10 with a count of 0 are dropped; every other entry is kept
                // in its original order.
                if ((entity.getMode() == 9 || entity.getMode() == 10) && entity.getCount() == 0) {
                    continue;
                } else {
                    list.add(entity);
                }
            }
        }
        return list;
    }

    /**
     * Builds a single mode 4 entry whose distance, average speed and count are all set to -1.
     */
    public List<SportStatisticEntity> getPlaceholderStatistics() {
        List<SportStatisticEntity> list = new ArrayList<>();
        SportStatisticEntity running = new SportStatisticEntity();
        running.setMode(4);
        running.setDistance(-1L);
        running.setSpeedAverageInKm(-1);
        running.setCount(-1);
        list.add(running);
        return list;
    }

    /**
     * Same handling as start. Only the boolean passed to getSportStatistics differs (true
     * here).
     */
    public void refresh() {
        SportModel.getInstance().getSportStatistics(new ResultCallback<List<SportStatisticEntity>>() {
            @Override
            public void onSuccess(List<SportStatisticEntity> sportStatisticEntities) {
                if (view != null) {
                    view.showSportStatistics(filterStatistics(sportStatisticEntities));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (view != null) {
                    view.showError(errorCode, msg);
                }
            }
        }, true);
    }

    public void destroy() {
        // Only stops delivery; requests already sent to SportModel are not cancelled, and their
        // callbacks find the view null and return.
        this.view = null;
    }
}
