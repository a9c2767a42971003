/*
 * Holds one record's detail data for every page of the detail screen. Pages receive it through
 * withDetail when created, and again through UpdateFragmentEvent whenever the screen has loaded
 * it. Getters and setters are plain field access with no copying, so a page and the screen share
 * the same lists and arrays. Fields marked transient come back null after the arguments are
 * restored from saved state, so every reader must treat null as "no data yet".
 */
package com.yf.smart.weloopx.module.sport.entity;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.sport.entities.sport.GpsItemEntity;
import com.yf.lib.sport.entities.sport.PaceCircleEntity;
import com.yf.lib.sport.entities.ui.TimeChartViewEntity;
import com.yf.smart.weloopx.module.sport.activity.SportStatusHelper;

import java.io.Serializable;
import java.util.List;

/**
 * Everything the detail pages draw for one record: the head, the track, kilometre splits, the
 * charts, swimming laps, pause marks, anaerobic groups and the heart-rate zones and charts.
 * Each page keeps it in its arguments; the bulky track and chart samples are left out when the
 * arguments are saved (they come again with UpdateFragmentEvent), so a saved state stays small.
 */
public class SportDetailData implements Serializable {
    /**
     * Fixed so that saved arguments can still be read back as long as the non-transient fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The record head; SportPageFragment.show draws nothing while this is null, and every draw
     * reads the mode from it.
     */
    private ActivityEntity activityEntity;
    /**
     * Transient, so it is null after a restore until the next UpdateFragmentEvent; LocusFragment
     * then reports nothing to show.
     */
    private transient List<GpsItemEntity> gpsItemEntities;
    /**
     * Kept when arguments are saved, so PaceSpeedFragment can redraw its splits straight from the
     * restored arguments.
     */
    private List<PaceCircleEntity> paceCircleEntities;
    private transient TimeChartViewEntity paceChartEntity;
    private transient TimeChartViewEntity altitudeChartEntity;
    private transient TimeChartViewEntity spmChartEntity;
    private List<LapSpeedEntity> swimLapEntities;
    /**
     * Pause marks for the whole record; ChartFragment shades their start and end offsets on time
     * charts, or their position on the swim lap chart.
     */
    private List<SportStatusHelper.SportSegmentMark> segmentMarks;
    private List<AnaerobicActionGroupEntity> anaerobicGroups;
    /**
     * Transient, unlike anaerobicGroups, so after a restore AnaerobicChartFragment shows "no data"
     * until the next update while AnaerobicActionsFragment still lists the groups.
     */
    private transient List<AnaerobicHeartRateGroupEntity> heartRateGroups;
    /**
     * Paired by index with heartRateZoneNames; addZones sums these to get each zone's share of the
     * bar.
     */
    private int[] heartRateZoneDurations;
    /**
     * Holds string resource ids, not text; addZones passes each one to getString.
     */
    private int[] heartRateZoneNames;
    private transient TimeChartViewEntity heartRateChart;

    public ActivityEntity getActivityEntity() {
        return activityEntity;
    }

    public void setActivityEntity(ActivityEntity activityEntity) {
        this.activityEntity = activityEntity;
    }

    /**
     * Stored under the field read by getLocusPoints; there is no getter with the matching name.
     */
    public void setGpsItemEntities(List<GpsItemEntity> gpsItemEntities) {
        this.gpsItemEntities = gpsItemEntities;
    }

    /** The track points, in time order. */
    public List<GpsItemEntity> getLocusPoints() {
        return gpsItemEntities;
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

    /**
     * Fills the list returned by both getLapSpeedEntities and getLaps.
     */
    public void setSwimLapEntities(List<LapSpeedEntity> swimLapEntities) {
        this.swimLapEntities = swimLapEntities;
    }

    /** The swimming laps; the same list as {@link #getLaps()}. */
    public List<LapSpeedEntity> getLapSpeedEntities() {
        return swimLapEntities;
    }

    public List<LapSpeedEntity> getLaps() {
        return swimLapEntities;
    }

    public List<SportStatusHelper.SportSegmentMark> getSegmentMarks() {
        return segmentMarks;
    }

    public void setSegmentMarks(List<SportStatusHelper.SportSegmentMark> segmentMarks) {
        this.segmentMarks = segmentMarks;
    }

    public List<AnaerobicActionGroupEntity> getAnaerobicGroups() {
        return anaerobicGroups;
    }

    public void setAnaerobicGroups(List<AnaerobicActionGroupEntity> anaerobicGroups) {
        this.anaerobicGroups = anaerobicGroups;
    }

    public List<AnaerobicHeartRateGroupEntity> getHeartRateGroups() {
        return heartRateGroups;
    }

    public void setHeartRateGroups(List<AnaerobicHeartRateGroupEntity> heartRateGroups) {
        this.heartRateGroups = heartRateGroups;
    }

    public int[] getHeartRateZoneDurations() {
        return heartRateZoneDurations;
    }

    public void setHeartRateZoneDurations(int[] heartRateZoneDurations) {
        this.heartRateZoneDurations = heartRateZoneDurations;
    }

    public int[] getHeartRateZoneNames() {
        return heartRateZoneNames;
    }

    public void setHeartRateZoneNames(int[] heartRateZoneNames) {
        this.heartRateZoneNames = heartRateZoneNames;
    }

    public TimeChartViewEntity getHeartRateChart() {
        return heartRateChart;
    }

    public void setHeartRateChart(TimeChartViewEntity heartRateChart) {
        this.heartRateChart = heartRateChart;
    }
}
