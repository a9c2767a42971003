/*
 * Read-only fields filled by deserialisation; the day stays a string and dayDetail is kept
 * unparsed.
 */
package com.yf.smart.weloopx.core.model.entity.statistics;

/**
 * One night's sleep score from the server: its day ("yyyy-MM-dd"), the detail and the level.
 */
public class SleepScoreEntity {
    private String happenDate;
    private String dayDetail;
    private int dateLevel;

    public String getHappenDate() {
        return happenDate;
    }

    public String getDayDetail() {
        return dayDetail;
    }

    public int getDateLevel() {
        return dateLevel;
    }
}
