/*
 * Keeps the day records, summary and heart-rate records as raw Gson JsonObjects, so each caller
 * reads the fields it needs. The two list getters replace a missing list with a new empty one,
 * while getSummary returns the field unchanged and can give null.
 */
package com.yf.smart.weloopx.core.model.net.result.statistics;

import com.google.gson.JsonObject;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to the motion-statistics query: the day records, their summary and the heart-rate
 * records.
 */
public class MotionStatisticsResult extends ServerResult {
    private List<JsonObject> dataList;
    private JsonObject summary;
    private List<JsonObject> heartRateList;

    public List<JsonObject> getDataList() {
        return dataList == null ? new ArrayList<JsonObject>() : dataList;
    }

    public JsonObject getSummary() {
        return summary;
    }

    public List<JsonObject> getHeartRateList() {
        return heartRateList == null ? new ArrayList<JsonObject>() : heartRateList;
    }
}
