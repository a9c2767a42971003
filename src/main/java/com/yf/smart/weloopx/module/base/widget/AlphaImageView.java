/*
 * Sets the alpha in drawableStateChanged, which the view system calls when the pressed or enabled
 * state changes, so no selector drawable is needed.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image button that turns half transparent while it is pressed or disabled.
 */
public class AlphaImageView extends AppCompatImageView {

    public AlphaImageView(Context context) {
        super(context);
    }

    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Alpha dims the whole view, background included.
        setAlpha(isPressed() || !isEnabled() ? 0.5f : 1f);
    }
}
