/*
 * Bold type and a 20 percent larger size are applied once in the constructor, on top of the size
 * the XML attributes set.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view for a figure that should stand out: bold and a little larger.
 */
public class OutstandingNumberTextView extends TextView {

    public OutstandingNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.DEFAULT_BOLD);
        // getTextSize is in pixels while setTextSize takes sp, so dividing by scaledDensity
        // converts back. For example, 30 px at scaledDensity 2 becomes 30*1.2/2 = 18 sp.
        setTextSize(getTextSize() * 1.2f / getResources().getDisplayMetrics().scaledDensity);
    }
}
