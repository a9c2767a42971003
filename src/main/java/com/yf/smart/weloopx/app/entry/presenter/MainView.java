/*
 * Lists the calls MainPresenter makes on the main screen: one per outcome of the watch-face check,
 * one per settings tip, the two firmware dialogs, the incomplete-profile prompt and the device-tab
 * redraw.
 */
package com.yf.smart.weloopx.app.entry.presenter;

import com.yf.lib.bluetooth.device.DeviceType;
import com.yf.smart.weloopx.core.model.device.ConnectionState;

/**
 * What MainPresenter asks of the main screen.
 */
public interface MainView {

    void onUserInfoIncomplete();

    void showWatchFaceEntry();

    void onDeviceDamaged();

    void onInvalidWatchFace();

    void onMagicMismatch();

    void showMaintenanceDialog(String title);

    /**
     * canUpgradeFirmware is read from ConnectionManager at every redraw.
     */
    void showDeviceState(DeviceType deviceType, ConnectionState connectionState, boolean canUpgradeFirmware);

    void showSettingsIncorrectDialog();

    void showFirmwareUpgradeDialog();

    void showFirmwareUpdateDialog();

    void showNotificationPermissionTip();

    void showNotificationInvalidTip();
}
