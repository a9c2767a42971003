/*
 * There are no setters, so the fields are filled only by deserialisation. The fixed
 * serialVersionUID lets cached copies still load after compatible field changes.
 */
package com.yf.smart.weloopx.core.model.entity;

import java.io.Serializable;

/**
 * One banner of the partner's banner server: its picture, the page it opens in the app's browser
 * (url) and an optional link for an outside app (thirdurl). Cached, so Serializable.
 */
public class BannerEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String imgurl;
    private String url;
    private String thirdurl;

    public String getId() {
        return id;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getUrl() {
        return url;
    }

    public String getThirdurl() {
        return thirdurl;
    }
}
