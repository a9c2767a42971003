/*
 * It has a single method, so a lambda can serve as the banner's tap handler.
 */
package com.yf.smart.weloopx.module.base.widget.convenientbanner;

/**
 * Hears a tap on a ConvenientBanner page, given the page's position in the data list.
 */
public interface OnItemClickListener {

    void onItemClick(int position);
}
