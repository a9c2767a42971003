/*
 * Generic over the page data T: the banner asks createView for a page's view, then UpdateUI with
 * the entry at each position.
 */
package com.yf.smart.weloopx.module.base.widget.convenientbanner;

import android.content.Context;
import android.view.View;

/**
 * Draws one page of a ConvenientBanner: makes its view once, then shows the page's data in it.
 */
public interface Holder<T> {

    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
