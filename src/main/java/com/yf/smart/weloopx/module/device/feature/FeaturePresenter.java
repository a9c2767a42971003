/*
 * Holds one view, attached before start. start registers a callback with ConnectionManager and
 * pushes a feature list, and every connection change pushes it again until stop removes the
 * callback. The list is fixed: the same twelve features every time, whatever the connection state.
 * The other methods read or change the bound watch through ConnectionManager and keep the one-time
 * guide flag in DeviceManager's preferences.
 */
package com.yf.smart.weloopx.module.device.feature;

import com.yf.gattlib.core.DeviceManager;
import com.yf.gattlib.storage.PreferenceStore;
import com.yf.lib.bluetooth.device.DeviceType;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.device.ConnectionCallback;
import com.yf.smart.weloopx.core.model.device.ConnectionManager;
import com.yf.smart.weloopx.core.model.device.ConnectionState;
import com.yf.smart.weloopx.device.setting.model.DeviceSettingItem;
import com.yf.smart.weloopx.device.setting.model.DeviceSettingItem.Feature;

import java.util.ArrayList;
import java.util.List;

/**
 * The device tab's logic: follows the watch link while started and gives the view the feature
 * grid on each change; the bound watch's id, type and connection; the novice guide, once; unbind.
 */
public class FeaturePresenter {
    /**
     * Preference key; once it is stored as true, checkNoviceGuide never shows the guide again.
     */
    private static final String KEY_NOVICE_GUIDE_SHOWN = "KEY_DEVICE_NOVICE_GUIDE_SHOWN";

    private FeatureView view;
    /**
     * Guards start so the callback is added only once; stop clears it, so a later start registers
     * again.
     */
    private boolean started;
    /**
     * Kept in a field so that stop removes the very object that start added; both callback
     * arguments are ignored, and any change refreshes the whole grid.
     */
    private final ConnectionCallback connectionCallback = (source, state) -> refresh();

    /**
     * Attach before start; until then refresh drops its update rather than keeping it for later.
     */
    public void attachView(FeatureView view) {
        this.view = view;
    }

    /**
     * Follows the link and refreshes the view; a second start while started does nothing.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        ConnectionManager.getInstance().addCallback(connectionCallback);
        refresh();
    }

    public void stop() {
        started = false;
        ConnectionManager.getInstance().removeCallback(connectionCallback);
    }

    private void refresh() {
        if (view != null) {
            view.refreshDevice(getItems());
        }
    }

    /**
     * Builds a new list on every call, so the adapter's copy never shares it; the order here is
     * the grid's order, row by row.
     */
    private static List<DeviceSettingItem> getItems() {
        List<DeviceSettingItem> items = new ArrayList<>();
        items.add(new DeviceSettingItem(Feature.camera, R.drawable.feature_camera, R.string.feature_camera));
        items.add(new DeviceSettingItem(Feature.basicSettings, R.drawable.feature_settings, R.string.feature_basic_settings));
        items.add(new DeviceSettingItem(Feature.messagePush, R.drawable.feature_message, R.string.feature_message_push));
        items.add(new DeviceSettingItem(Feature.incomingCallIdentify, R.drawable.feature_call, R.string.feature_incoming_call));
        items.add(new DeviceSettingItem(Feature.antiDisturb, R.drawable.feature_disturb, R.string.feature_anti_disturb));
        items.add(new DeviceSettingItem(Feature.scheduleRemind, R.drawable.feature_remind, R.string.feature_schedule_remind));
        items.add(new DeviceSettingItem(Feature.alarm, R.drawable.feature_alarm, R.string.feature_alarm));
        items.add(new DeviceSettingItem(Feature.myCard, R.drawable.feature_card, R.string.feature_my_card));
        items.add(new DeviceSettingItem(Feature.watchface, R.drawable.feature_watchface, R.string.feature_watchface));
        items.add(new DeviceSettingItem(Feature.firmwareUpgrade, R.drawable.feature_firmware, R.string.feature_firmware_upgrade));
        items.add(new DeviceSettingItem(Feature.diagnosis, R.drawable.feature_diagnosis, R.string.feature_diagnosis));
        items.add(new DeviceSettingItem(Feature.moreProduct, R.drawable.feature_more, R.string.device_weloop_product));
        return items;
    }

    public boolean isConnected() {
        // Only protocolInstalled counts as connected; every other state returns false.
        return ConnectionManager.getInstance().getState() == ConnectionState.protocolInstalled;
    }

    /**
     * The bound watch's id; null when no watch is bound.
     */
    public String getDeviceId() {
        return ConnectionManager.getInstance().getDeviceId();
    }

    public DeviceType getDeviceType() {
        return ConnectionManager.getInstance().getDeviceType();
    }

    /**
     * Shows the novice guide the first time only.
     */
    public void checkNoviceGuide() {
        PreferenceStore preferences = DeviceManager.getInstance().getPreferences();
        // The flag is written before the guide is shown, so the guide appears once even if the
        // screen closes during it; it always asks for page 1. Unlike refresh, this needs an
        // attached view.
        if (!preferences.getBoolean(KEY_NOVICE_GUIDE_SHOWN, false)) {
            preferences.put(KEY_NOVICE_GUIDE_SHOWN, true);
            view.showNoviceGuide(1);
        }
    }

    /**
     * Forgets the bound watch, which disconnects it, and no upgrade is waiting any more.
     */
    public void unbindDevice() {
        // The upgrade flag is cleared before unbinding; refresh then has the view redraw for the
        // unbound state.
        ConnectionManager.getInstance().setCanUpgradeFirmware(false);
        ConnectionManager.getInstance().unbind();
        refresh();
    }
}
