/*
 * ConvenientBanner calls createHolder once for every page it instantiates.
 */
package com.yf.smart.weloopx.module.base.widget.convenientbanner;

/**
 * Makes the holder that draws one page of a ConvenientBanner.
 */
public interface CBViewHolderCreator<T> {

    Holder<T> createHolder();
}
