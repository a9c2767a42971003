/*
 * Holds everything one record's detail screen shows, filled through setters and read through
 * getters with no logic between them. Every field starts null and stays so until set, so readers
 * must allow a missing head, track, chart or list. Lists and charts are kept as the very objects
 * passed in, so a caller that changes a list after setting it changes this entity too. toString
 * reports only the mode and the list sizes, never the contents.
 */
package com.yf.lib.sport.entities.sport;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.AnaerobicEntity;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.sport.entities.ui.TimeChartViewEntity;

import java.util.List;

/**
 * A record parsed for display: the head, the track, kilometre splits, the pace, altitude and
 * cadence charts, swimming laps, state changes, anaerobic sets and heart rates in time order.
 */
public class SportDetailEntity {
    /**
     * The head of the record; toString prints its mode, or -1 when this is null.
     */
    private ActivityEntity activityEntity;
    private List<GpsItemEntity> gpsItemEntities;
    private List<PaceCircleEntity> paceCircleEntities;
    private TimeChartViewEntity paceChartEntity;
    private TimeChartViewEntity altitudeChartEntity;
    private TimeChartViewEntity spmChartEntity;
    private List<LapSpeedEntity> swimLapEntities;
    /**
     * State changes as SportStatusEntity values, each with its time in epoch seconds.
     */
    private List<SportStatusEntity> statusEntities;
    private List<AnaerobicEntity> anaerobicEntities;
    private List<HeartRateEntity> heartRateEntities;

    public ActivityEntity getActivityEntity() {
        return activityEntity;
    }

    public void setActivityEntity(ActivityEntity activityEntity) {
        this.activityEntity = activityEntity;
    }

    public List<GpsItemEntity> getGpsItemEntities() {
        return gpsItemEntities;
    }

    public void setGpsItemEntities(List<GpsItemEntity> gpsItemEntities) {
        this.gpsItemEntities = gpsItemEntities;
    }

    public List<PaceCircleEntity> getPaceCircleEntities() {
        return paceCircleEntities;
    }

    public void setPaceCircleEntities(List<PaceCircleEntity> paceCircleEntities) {
        this.paceCircleEntities = paceCircleEntities;
    }

    public TimeChartViewEntity getPaceChartEntity() {
        return paceChartEntity;
    }

    public void setPaceChartEntity(TimeChartViewEntity paceChartEntity) {
        this.paceChartEntity = paceChartEntity;
    }

    public TimeChartViewEntity getAltitudeChartEntity() {
        return altitudeChartEntity;
    }

    public void setAltitudeChartEntity(TimeChartViewEntity altitudeChartEntity) {
        this.altitudeChartEntity = altitudeChartEntity;
    }

    public TimeChartViewEntity getSpmChartEntity() {
        return spmChartEntity;
    }

    public void setSpmChartEntity(TimeChartViewEntity spmChartEntity) {
        this.spmChartEntity = spmChartEntity;
    }

    public List<LapSpeedEntity> getSwimLapEntities() {
        return swimLapEntities;
    }

    public void setSwimLapEntities(List<LapSpeedEntity> swimLapEntities) {
        this.swimLapEntities = swimLapEntities;
    }

    public List<SportStatusEntity> getStatusEntities() {
        return statusEntities;
    }

    public void setStatusEntities(List<SportStatusEntity> statusEntities) {
        this.statusEntities = statusEntities;
    }

    public List<AnaerobicEntity> getAnaerobicEntities() {
        return anaerobicEntities;
    }

    public void setAnaerobicEntities(List<AnaerobicEntity> anaerobicEntities) {
        this.anaerobicEntities = anaerobicEntities;
    }

    public List<HeartRateEntity> getHeartRateEntities() {
        return heartRateEntities;
    }

    public void setHeartRateEntities(List<HeartRateEntity> heartRateEntities) {
        this.heartRateEntities = heartRateEntities;
    }

    @Override
    public String toString() {
        // Lists are reported through size(), so a null list and an empty one both print 0; a
        // record with 120 track points and no heart rates prints gps=120 and heartRates=0.
        return "SportDetailEntity{mode=" + (activityEntity == null ? -1 : activityEntity.getMode())
                + ", gps=" + size(gpsItemEntities) + ", circles=" + size(paceCircleEntities)
                + ", laps=" + size(swimLapEntities) + ", statuses=" + size(statusEntities)
                + ", anaerobic=" + size(anaerobicEntities) + ", heartRates=" + size(heartRateEntities) + "}";
    }

    /**
     * Null-tolerant size for toString: 0 for null, else the list's own size.
     */
    private static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }
}
