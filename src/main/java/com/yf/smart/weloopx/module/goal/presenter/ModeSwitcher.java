package com.yf.smart.weloopx.module.goal.presenter;

import com.yf.smart.weloopx.core.model.ConfigModel;

/**
 * goal计算模式切换
 */
public class ModeSwitcher {

    /**
     * Advances the mode (kept as the language type) only from the one before it, then tells the listener.
     */
    private ModeListener listener;

    public ModeSwitcher(ModeListener l) {
        listener = l;
    }

    public void enableFirstMode() {
        // When the type is not 0 nothing changes and the listener is not called.
        if (ConfigModel.getInstance().getLanguageType() == 0) {
            ConfigModel.getInstance().setLanguageType(1);
            listener.onModeChanged(1);
        }
    }

    public void enableSecondMode() {
        // Acts only when the type is 1.
        if (ConfigModel.getInstance().getLanguageType() == 1) {
            ConfigModel.getInstance().setLanguageType(2);
            listener.onModeChanged(2);
        }
    }
}
