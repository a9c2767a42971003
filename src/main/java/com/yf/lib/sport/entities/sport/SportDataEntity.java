/*
 * Gson maps the whole object to and from one JSON text by field name, and the head or any list is
 * null when absent from that text. SportDetailParser checks the track, samples and heart rates for
 * null and passes laps, states and sets on as they are. The setters keep the list references they
 * are given, so later changes to a list show in the entity.
 */
package com.yf.lib.sport.entities.sport;

import com.google.gson.Gson;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.AnaerobicEntity;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;

import java.util.List;

/**
 * The raw data of one record as the library stores, uploads and downloads it: the record head
 * (absent in data without a head), the periodic samples, the track, heart rates, state changes,
 * swimming laps and anaerobic sets. {@link #toJson()} is the text that is kept and sent;
 * {@link #fromJson(String)} reads it back.
 */
public class SportDataEntity {
    /**
     * One Gson shared by every call; Gson objects may be used from several threads at once.
     */
    private static final Gson GSON = new Gson();

    private ActivityEntity activityEntity;
    private List<SportSampleEntity> samples;
    private List<GpsItemEntity> gpsItems;
    private List<HeartRateEntity> heartRates;
    private List<SportStatusEntity> statuses;
    private List<LapSpeedEntity> laps;
    private List<AnaerobicEntity> anaerobics;

    public static SportDataEntity fromJson(String json) {
        // A null text gives null; text that is not valid JSON makes Gson throw
        // JsonSyntaxException.
        return GSON.fromJson(json, SportDataEntity.class);
    }

    public String toJson() {
        // Null fields are left out of the text, as Gson does by default, so a missing list reads
        // back as null, not empty.
        return GSON.toJson(this);
    }

    public ActivityEntity getActivityEntity() {
        return activityEntity;
    }

    public void setActivityEntity(ActivityEntity activityEntity) {
        this.activityEntity = activityEntity;
    }

    public List<SportSampleEntity> getSamples() {
        return samples;
    }

    public void setSamples(List<SportSampleEntity> samples) {
        this.samples = samples;
    }

    public List<GpsItemEntity> getGpsItems() {
        return gpsItems;
    }

    public void setGpsItems(List<GpsItemEntity> gpsItems) {
        this.gpsItems = gpsItems;
    }

    public List<HeartRateEntity> getHeartRates() {
        return heartRates;
    }

    public void setHeartRates(List<HeartRateEntity> heartRates) {
        this.heartRates = heartRates;
    }

    public List<SportStatusEntity> getStatuses() {
        return statuses;
    }

    public void setStatuses(List<SportStatusEntity> statuses) {
        this.statuses = statuses;
    }

    public List<LapSpeedEntity> getLaps() {
        return laps;
    }

    public void setLaps(List<LapSpeedEntity> laps) {
        this.laps = laps;
    }

    public List<AnaerobicEntity> getAnaerobics() {
        return anaerobics;
    }

    public void setAnaerobics(List<AnaerobicEntity> anaerobics) {
        this.anaerobics = anaerobics;
    }
}
