/*
 * Only the answer about vertical scrolling differs from the plain linear layout manager;
 * orientation and reverse layout are passed through unchanged.
 */
package com.yf.smart.weloopx.module.sport.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A linear layout manager for a list inside a scroll view: the list does not scroll itself, so
 * the outer view scrolls and every row is laid out (the whole list can be captured).
 */
public class ClashLinearLayoutManager extends LinearLayoutManager {

    public ClashLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
