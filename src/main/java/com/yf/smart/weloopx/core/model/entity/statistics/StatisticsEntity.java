/*
 * An immutable holder set in one constructor call. The lists are stored as given, not copied, so a
 * caller's later changes show through; final only fixes the references.
 */
package com.yf.smart.weloopx.core.model.entity.statistics;

import java.util.List;

/**
 * The statistics of one kind stored for one day, as JSON records, with the user's step targets.
 */
public class StatisticsEntity {
    private final StatisticsType type;
    private final String id;
    private final String date;
    /**
     * Each record is one JSON string whose shape depends on type.
     */
    private final List<String> records;
    private final List<String> targets;

    public StatisticsEntity(StatisticsType type, String id, String date, List<String> records, List<String> targets) {
        this.type = type;
        this.id = id;
        this.date = date;
        this.records = records;
        this.targets = targets;
    }

    public StatisticsType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public List<String> getRecords() {
        return records;
    }

    public List<String> getTargets() {
        return targets;
    }
}
