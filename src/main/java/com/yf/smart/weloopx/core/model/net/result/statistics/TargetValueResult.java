/*
 * Keeps each target as a raw Gson JsonObject, filled when JsonRequestCallback parses the answer
 * for StatisticsApi.fetchTargetValues; a missing list comes back as a new empty list.
 */
package com.yf.smart.weloopx.core.model.net.result.statistics;

import com.google.gson.JsonObject;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to the sport-targets query: the user's targets, one record each.
 */
public class TargetValueResult extends ServerResult {
    private List<JsonObject> dataList;

    public List<JsonObject> getDataList() {
        return dataList == null ? new ArrayList<JsonObject>() : dataList;
    }
}
