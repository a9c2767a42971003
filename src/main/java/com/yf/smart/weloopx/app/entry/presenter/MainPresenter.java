/*
 * start registers a connection callback and onDestroy removes the same instance, so the two calls
 * must be paired. Every state change and every onResume redraws the device tab through
 * showDeviceState. The first time the protocol is installed, showDeviceState also starts a single
 * firmware check. The settings tips are gated by three flags that are never reset, so each tip
 * shows at most once per presenter. The watch-face check names a DeviceType from the file's header
 * and compares it with the connected watch's type.
 */
package com.yf.smart.weloopx.app.entry.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.yf.gattlib.notification.NLService;
import com.yf.gattlib.util.ServiceUtils;
import com.yf.lib.bluetooth.device.DeviceType;
import com.yf.lib.event.EventBus;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.device.ConnectionCallback;
import com.yf.smart.weloopx.core.model.device.ConnectionManager;
import com.yf.smart.weloopx.core.model.device.ConnectionState;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.event.FirmwareUpgradeEvent;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradeListener;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgrader;
import com.yf.smart.weloopx.module.base.sync.ActionDispatcher;
import com.yf.smart.weloopx.module.base.action.QqHealthAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The main screen's logic: follows the watch link for the device tab's icon, checks the watch's
 * firmware once connected (an upgrade found shows its dialog), asks for an
 * incomplete user's info, runs the phone-settings checks (each tip at most once), and checks a
 * watch-face file against the connected watch.
 */
public class MainPresenter {
    private static final String TAG = "MainPresenter";
    /**
     * A watch-face file starts with the model name of the watch it is made for (ASCII), ended by a
     * 0 byte within this many bytes.
     */
    private static final int WATCH_FACE_HEADER_SIZE = 16;

    private final Context context;
    private final MainView view;
    /**
     * The source argument is ignored. The lambda is kept in a field so the same reference can be
     * removed in onDestroy.
     */
    private final ConnectionCallback connectionCallback = (source, state) -> showDeviceState(state);
    /** Checks the bound watch's firmware once it is connected; an upgrade found is told and shown. */
    private final FirmwareUpgrader firmwareUpgrader = new FirmwareUpgrader(new FirmwareUpgradeListener() {
        // First marks the upgrade on ConnectionManager, so later redraws pass canUpgradeFirmware
        // as true, and posts the event. It then shows the forced dialog when mustUpgrade is set,
        // otherwise the optional one unless silent; a silent optional upgrade shows no dialog.
        @Override
        public void onUpgradeInfo(boolean mustUpgrade, boolean silent, String newVersion, long fileSize, String fileMd5) {
            ConnectionManager.getInstance().setCanUpgradeFirmware(true);
            EventBus.getInstance().post(new FirmwareUpgradeEvent(true));
            if (mustUpgrade) {
                view.showFirmwareUpgradeDialog();
            } else if (!silent) {
                view.showFirmwareUpdateDialog();
            }
        }
    });
    /**
     * Set before checkVersion is called, so later state changes or onResume never start a second
     * check in this presenter, whatever the first check's outcome.
     */
    private boolean firmwareChecked;

    /**
     * Each of these three flags keeps its tip to one showing per presenter, because nothing here
     * resets them.
     */
    private boolean permissionTipShown;
    private boolean invalidTipShown;
    private boolean settingsDialogShown;

    public MainPresenter(Context context, MainView view, Intent intent) {
        this.context = context;
        this.view = view;
    }

    public void start() {
        ConnectionManager.getInstance().addCallback(connectionCallback);
        // Draws the current state at once instead of waiting for the next callback.
        showDeviceState(ConnectionManager.getInstance().getState());

        UserReaderEntity user = UserDataModel.getInstance().getUserReader();
        // A signed-out account and a missing user record are both skipped; only a signed-in user
        // with a null or empty nickname is asked.
        if (!isLogoutAccount() && user != null && TextUtils.isEmpty(user.getNickname())) {
            view.onUserInfoIncomplete();
        }
    }

    public void onResume() {
        showDeviceState(ConnectionManager.getInstance().getState());
    }

    public void onDestroy() {
        // Removes the exact callback instance added in start, then releases the upgrader.
        ConnectionManager.getInstance().removeCallback(connectionCallback);
        firmwareUpgrader.release();
    }

    private void showDeviceState(ConnectionState state) {
        ConnectionManager manager = ConnectionManager.getInstance();
        view.showDeviceState(manager.getDeviceType(), state, manager.canUpgradeFirmware());
        // Only protocolInstalled starts the check. For example, the states connecting,
        // protocolInstalled, disconnected, protocolInstalled lead to one check.
        if (state == ConnectionState.protocolInstalled && !firmwareChecked) {
            firmwareChecked = true;
            firmwareUpgrader.checkVersion();
        }
    }

    /**
     * Shows the first tip whose check fails and that was not shown yet: notification access, then
     * the notification listener not running, then the phone's battery settings. Declining a tip
     * runs this again, which goes on to the next one.
     */
    public void checkSettings() {
        // Notification access counts as granted when this package is among the enabled
        // notification-listener packages.
        boolean accessGranted = NotificationManagerCompat.getEnabledListenerPackages(context)
                .contains(context.getPackageName());
        // Only one tip per call. When access is missing and its tip was already shown, the chain
        // skips the listener check, which needs access, and goes on to the battery check.
        if (!accessGranted && !permissionTipShown) {
            permissionTipShown = true;
            view.showNotificationPermissionTip();
        } else if (accessGranted && !invalidTipShown
                && !ServiceUtils.isServiceRunning(context, NLService.class.getName())) {
            invalidTipShown = true;
            view.showNotificationInvalidTip();
        } else if (!settingsDialogShown && !isIgnoringBatteryOptimizations()) {
            settingsDialogShown = true;
            view.showSettingsIncorrectDialog();
        }
    }

    private boolean isIgnoringBatteryOptimizations() {
        // Battery-optimization exemptions exist only from API 23; older systems count as exempt,
        // so the settings dialog never shows there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager also counts as exempt.
        return powerManager == null || powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * True when no one is signed in (the account was logged out).
     */
    public boolean isLogoutAccount() {
        // Both a null and an empty access token mean signed out.
        return TextUtils.isEmpty(UserDataModel.getInstance().getAccessToken());
    }

    /**
     * Binds QQ health again; there is no QQ SDK, so this runs the same action as a return from
     * QQ health.
     */
    public void authorizeQqHealth() {
        ActionDispatcher.getInstance().dispatch(new QqHealthAction());
    }

    /**
     * Checks a watch-face file (runs on a worker thread): not a readable watch-face file →
     * onInvalidWatchFace; no watch, or one without watch faces → showWatchFaceEntry, which tells
     * the user; a connected watch that reports no model → onDeviceDamaged; a file made for another
     * model → onMagicMismatch; otherwise showWatchFaceEntry opens the watch-face screen.
     */
    public void sendWatchFaceFile(String path) {
        // The file is read first, so a bad file is reported even when no watch is connected.
        DeviceType fileType = readWatchFaceType(path);
        if (fileType == null) {
            view.onInvalidWatchFace();
            return;
        }
        ConnectionManager manager = ConnectionManager.getInstance();
        DeviceType deviceType = manager.getDeviceType();
        // When no watch is connected, the file's model is not compared with anything.
        if (!manager.getState().isConnected()) {
            view.showWatchFaceEntry();
        } else if (deviceType == DeviceType.unknown) {
            view.onDeviceDamaged();
        } else if (fileType != deviceType) {
            view.onMagicMismatch();
        } else {
            view.showWatchFaceEntry();
        }
    }

    /**
     * The model a watch-face file is made for, or null when the file is not one.
     */
    private DeviceType readWatchFaceType(String path) {
        File file = new File(path);
        // A file that is not longer than the header has no body: a 16-byte file is rejected, a
        // 17-byte file goes on.
        if (!file.isFile() || file.length() <= WATCH_FACE_HEADER_SIZE) {
            return null;
        }
        byte[] header = new byte[WATCH_FACE_HEADER_SIZE];
        try (InputStream in = new FileInputStream(file)) {
            // A single read may return fewer bytes than asked for; a short read is treated as "not
            // a watch-face file".
            if (in.read(header) != header.length) {
                return null;
            }
        } catch (IOException e) {
            Logger.e(TAG, "readWatchFaceType, exception = " + e);
            return null;
        }
        int end = 0;
        // Scans for the 0 byte that ends the model name.
        while (end < header.length && header[end] != 0) {
            end++;
        }
        // Rejects an empty name (first byte 0) and a header with no 0 byte. For example, bytes
        // 'A','B','C',0 give end 3 and the model "ABC".
        if (end == 0 || end == header.length) {
            return null;
        }
        String model = new String(header, 0, end, StandardCharsets.US_ASCII);
        // The name must equal an enum constant's name exactly, including case. unknown is never
        // returned; a name that matches no constant gives null.
        for (DeviceType type : DeviceType.values()) {
            if (type != DeviceType.unknown && type.name().equals(model)) {
                return type;
            }
        }
        return null;
    }
}
