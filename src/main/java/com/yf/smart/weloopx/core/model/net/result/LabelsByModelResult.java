/*
 * Adds the LabelByModelItem list to the envelope; getDataList returns the field unchanged, so
 * callers check for null.
 */
package com.yf.smart.weloopx.core.model.net.result;

import java.util.List;

/**
 * Answer of count!getLabelsByMode.do: the records of one sport mode in the asked period, oldest
 * first.
 */
public class LabelsByModelResult extends ServerResult {
    private List<LabelByModelItem> dataList;

    public List<LabelByModelItem> getDataList() {
        return dataList;
    }
}
