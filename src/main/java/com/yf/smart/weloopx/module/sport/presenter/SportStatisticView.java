/*
 * The contract SportStatisticPresenter2 drives: it hands over the loaded statistics cards, or else
 * an error code and its message.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import com.yf.smart.weloopx.core.model.entity.sport.SportStatisticEntity;

import java.util.List;

/**
 * The sport tab's statistics cards, as SportStatisticPresenter2 sees them.
 */
public interface SportStatisticView {

    void showSportStatistics(List<SportStatisticEntity> statisticEntities);

    void showError(int errCode, String errMsg);
}
