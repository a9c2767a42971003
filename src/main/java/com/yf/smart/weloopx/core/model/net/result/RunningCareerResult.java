/*
 * Adds the per-mode SportStatisticEntity list to the envelope; getDataList does not replace a
 * missing list, so it can return null.
 */
package com.yf.smart.weloopx.core.model.net.result;

import com.yf.smart.weloopx.core.model.entity.sport.SportStatisticEntity;

import java.util.List;

/**
 * Answer of count!getUserCareerDate.do: the user's career totals, one entry per sport mode.
 */
public class RunningCareerResult extends ServerResult {
    private List<SportStatisticEntity> dataList;

    public List<SportStatisticEntity> getDataList() {
        return dataList;
    }
}
