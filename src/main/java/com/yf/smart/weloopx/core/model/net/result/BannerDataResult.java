/*
 * Adds the banner list to the envelope; getData returns the field unchanged and does not turn a
 * missing list into an empty one.
 */
package com.yf.smart.weloopx.core.model.net.result;

import com.yf.smart.weloopx.core.model.entity.BannerEntity;

import java.util.ArrayList;

/**
 * Answer of the partner's getbanner.html: the banners of the asked group.
 */
public class BannerDataResult extends ServerResult {
    private ArrayList<BannerEntity> data;

    public ArrayList<BannerEntity> getData() {
        return data;
    }
}
