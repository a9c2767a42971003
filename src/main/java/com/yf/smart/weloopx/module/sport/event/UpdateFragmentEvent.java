/*
 * Wraps one SportDetailData for the bus; every page that subscribes redraws from it, and this is
 * how the transient track and chart data reach the pages.
 */
package com.yf.smart.weloopx.module.sport.event;

import com.yf.smart.weloopx.module.sport.entity.SportDetailData;

/**
 * Posted by the detail screen once the record is loaded: each page draws the detail it carries.
 */
public class UpdateFragmentEvent {
    private final SportDetailData entity;

    public UpdateFragmentEvent(SportDetailData entity) {
        this.entity = entity;
    }

    public SportDetailData getEntity() {
        return entity;
    }
}
