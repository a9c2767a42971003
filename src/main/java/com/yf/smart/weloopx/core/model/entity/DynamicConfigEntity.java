/*
 * Each tuning value sits in an Item wrapper and is read through its getter and then getAndroid.
 * fromJson parses text with the shared Gson into any class, and toString writes the entity back as
 * JSON in the same form, so the two round-trip.
 */
package com.yf.smart.weloopx.core.model.entity;

import com.yf.smart.weloopx.core.utils.GsonProvider;

/**
 * The app's dynamic configuration (asset app_dynamic_config.cfg, refreshed from the server): tuning
 * values for riding, the night-run margin and feature switches, each given per platform. A new
 * entity holds the built-in defaults, so every item is there before the file is read.
 */
public class DynamicConfigEntity {

    /** One value per platform; only the Android one is read. */
    public static class Item {
        private int android;

        public Item(int value) {
            this.android = value;
        }

        public int getAndroid() {
            return android;
        }
    }

    /**
     * Gson builds this entity through its no-argument constructor, so these initial values stay
     * for any item absent from the JSON. An item present but lacking an android value reads as 0,
     * because Item has no no-argument constructor.
     */
    private Item ridingConnInterval = new Item(5);
    private Item ridingConnTimeout = new Item(60);
    private Item ridingCalcSpeedLoctionCount = new Item(5);
    private Item ridingNoLocationTimeout = new Item(30);
    private Item isUseGaussianFilter = new Item(0);
    private Item nightTimeOfRunRiseSetEary = new Item(30);
    private Item isShowPoseType = new Item(0);

    public static <T> T fromJson(String json, Class<T> type) {
        return GsonProvider.getGson().fromJson(json, type);
    }

    public Item getRidingConnInterval() {
        return ridingConnInterval;
    }

    public Item getRidingConnTimeout() {
        return ridingConnTimeout;
    }

    public Item getRidingCalcSpeedLoctionCount() {
        return ridingCalcSpeedLoctionCount;
    }

    public Item getRidingNoLocationTimeout() {
        return ridingNoLocationTimeout;
    }

    public Item getIsUseGaussianFilter() {
        return isUseGaussianFilter;
    }

    public Item getNightTimeOfRunRiseSetEary() {
        return nightTimeOfRunRiseSetEary;
    }

    public Item getIsShowPoseType() {
        return isShowPoseType;
    }

    @Override
    public String toString() {
        return GsonProvider.getGson().toJson(this);
    }
}
