/*
 * Keeps its own copy of the listener so it can detach it for a moment: setCheckedFromCode removes
 * it, changes the state and puts it back.
 */
package com.yf.smart.weloopx.module.device.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * An on/off button of a settings screen whose state can also be set by code without telling its
 * listener.
 */
public class OptionToggleButton extends ToggleButton {
    /**
     * The last listener set; setCheckedFromCode reattaches this one after changing the state.
     */
    private OnCheckedChangeListener listener;

    public OptionToggleButton(Context context) {
        super(context);
    }

    public OptionToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Sets the state; the listener does not hear of it.
     */
    public void setCheckedFromCode(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }
}
