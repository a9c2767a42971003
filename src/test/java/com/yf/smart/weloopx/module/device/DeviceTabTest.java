/*
 * Opens MainActivity on its third ViewPager page and exercises the device tab: the header and
 * feature grid as the watch link comes and goes, each grid item's screen and permission request,
 * device settings, unbinding, and the firmware upgrade served by FirmwareEndpoints. setUp
 * registers an account on VendorServer and stores its tokens so the screens' requests are
 * accepted. openDeviceTab resets first-run flags, builds the activity and returns the device
 * page's view. idleUntil advances the main looper in 20 ms steps for work that finishes later.
 * tearDown destroys the activity and restores the link's presence for later tests.
 */
package com.yf.smart.weloopx.module.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.yf.gattlib.core.DeviceManager;
import com.yf.lib.bluetooth.api.BtCommand;
import com.yf.lib.bluetooth.device.DeviceType;
import com.yf.lib.bluetooth.link.BtLink;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.CameraSettings;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.device.ConnectionManager;
import com.yf.smart.weloopx.device.setting.model.DeviceSettingKey;
import com.yf.smart.weloopx.device.setting.model.DeviceSettingManager;
import com.yf.smart.weloopx.module.device.activity.MoreProductActivity;
import com.yf.smart.weloopx.module.device.activity.ProblemDiagnosisActivity;
import com.yf.smart.weloopx.module.device.activity.VCardActivity;
import com.yf.smart.weloopx.module.device.module.alarm.AlarmClockActivity;
import com.yf.smart.weloopx.module.device.module.firewall.activity.IncomingCallActivity;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradeActivity;
import com.yf.smart.weloopx.module.device.module.reminder.activity.RemindersActivity;
import com.yf.smart.weloopx.module.device.module.setting.DeviceSettingActivity;
import com.yf.smart.weloopx.module.device.module.setting.DisturbActivity;
import com.yf.smart.weloopx.module.device.module.watchface.activity.NewWatchFaceActivity;
import com.yf.smart.weloopx.module.device.module.whitelist.WhiteListActivity;
import com.yf.smart.weloopx.module.device.widget.OptionToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import pl.gatti.dgcam.CameraActivity;
import stubserver.FirmwareEndpoints;
import stubserver.ServerState;
import stubserver.VendorServer;

/** The device tab (third tab of the main screen), its screens and the firmware upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceTabTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tearDown can close the activity; it stays null in tests that never open the tab.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        VendorServer.start();
        // The account itself is only used to issue the access token below.
        ServerState.Account account = ServerState.register("13900000009", "secret", LocalDate.now().toString());
        UserDataModel.getInstance().setToken("13900000009");
        UserDataModel.getInstance().setAccessToken(ServerState.issueToken(account));
        UserDataModel.getInstance().setNickname("Runner");
        // Clears the upgrade flag so no test starts with an upgrade pending; the main-screen
        // upgrade test expects it cleared again after upgrading.
        ConnectionManager.getInstance().setCanUpgradeFirmware(false);
    }

    @After
    public void tearDown() {
        // Firmware published by one test must not reach the next.
        FirmwareEndpoints.clear();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // BtLink is shared by all tests, so presence goes back to the "watch.present" system
        // property, which is false when the property is unset.
        BtLink.getInstance().setPresent(Boolean.getBoolean("watch.present"));
    }

    private static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        // A do-while, so the looper always moves at least one 20 ms step even when the condition
        // already holds. The deadline is 10 s of real time, and the last check fails with "timed
        // out".
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline);
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The main screen with the watch present or absent, moved to its third tab; returns the tab's view. */
    private View openDeviceTab(boolean watchPresent) {
        BtLink.getInstance().setPresent(watchPresent);
        // a fresh install (set after the link changed, which other screens left open hear): neither
        // the novice guide nor the permission prompt seen yet
        DeviceManager.getInstance().getPreferences().put("KEY_DEVICE_NOVICE_GUIDE_SHOWN", false);
        CameraSettings.getInstance().setPermissionRequested(false);
        // setup() takes the activity through create, start and resume, so its fragments and views
        // exist.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        main = controller.get();
        ((ViewPager) main.findViewById(R.id.contentPanel)).setCurrentItem(2);
        // 700 ms of looper time lets the page switch and the tab's delayed work happen, including
        // the novice guide popup that the header test expects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds page 2. The device content is a child fragment inside it.
        Fragment tab = main.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.contentPanel + ":2");
        return tab.getChildFragmentManager().findFragmentById(R.id.device_content).getView();
    }

    /** Whether the view has a size and lies within the tab's page. */
    private static boolean onPage(View tab, View view) {
        // The view's own bounds are moved into the tab's coordinates. An empty rect means the view
        // has no size, and a bottom past the tab's height means it runs off the page: in a 600 px
        // tab, a 100 px cell whose top is at 520 ends at 620 and fails.
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        ((ViewGroup) tab).offsetDescendantRectToMyCoords(view, rect);
        return !rect.isEmpty() && rect.bottom <= tab.getHeight();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void headerAndGridFollowTheWatch() {
        View tab = openDeviceTab(false);
        // With no watch, the header shows the disconnect text and a dimmed icon at alpha 0.4, the
        // grid still holds all twelve features, and the novice guide opens as a popup.
        assertEquals(main.getString(R.string.ble_disconnect), text(tab, R.id.device_name));
        assertEquals(0.4f, tab.findViewById(R.id.device_icon).getAlpha(), 0.01);
        assertEquals(12, ((GridView) tab.findViewById(R.id.gv_feature)).getAdapter().getCount());
        assertNotNull("novice guide", shadowOf(app).getLatestPopupWindow());

        BtLink.getInstance().setPresent(true);
        // The header follows the link change without the tab being reopened.
        idleUntil(() -> text(tab, R.id.device_name).equals(main.getString(R.string.chevy_wristband)));
        assertEquals("ID: C80F102A3B4C", text(tab, R.id.device_id));
        assertEquals(1f, tab.findViewById(R.id.device_icon).getAlpha(), 0.01);
        // the header at its content's height, the twelve features on screen below it
        GridView grid = tab.findViewById(R.id.gv_feature);
        assertTrue(tab.findViewById(R.id.device_header).getBottom() <= grid.getTop());
        assertTrue(onPage(tab, grid.getChildAt(11)));
        // the one-time prompt for message push asked the system
        Intent asked;
        // Drains started activities until the permission request is found; if there is none, asked
        // ends null and the test fails.
        do {
            asked = shadowOf(main).getNextStartedActivity();
        } while (asked != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.getAction()));
        assertTrue(Arrays.asList(asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .contains(Manifest.permission.READ_CONTACTS));
    }

    @Test
    public void eachGridItemOpensItsScreen() {
        // Granting every permission first lets each feature open its screen directly instead of
        // asking, unlike the permission test.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        GridView grid = openDeviceTab(true).findViewById(R.id.gv_feature);
        // The order matches grid positions 0 to 11.
        List<Class<?>> expected = Arrays.asList(CameraActivity.class, DeviceSettingActivity.class,
                WhiteListActivity.class, IncomingCallActivity.class, DisturbActivity.class, RemindersActivity.class,
                AlarmClockActivity.class, VCardActivity.class, NewWatchFaceActivity.class,
                FirmwareUpgradeActivity.class, ProblemDiagnosisActivity.class, MoreProductActivity.class);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the main screen opened itself
        }
        for (int i = 0; i < expected.size(); i++) {
            // Position and id are both i, and the clicked child is the one shown at that position.
            grid.performItemClick(grid.getChildAt(i), i, i);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(expected.get(i).getName(), intent.getComponent().getClassName());
            if (expected.get(i) == ProblemDiagnosisActivity.class) {
                // The diagnosis screen, built from the intent it was opened with, shows the device
                // type and the link state.
                Activity diagnosis = Robolectric.buildActivity(ProblemDiagnosisActivity.class, intent).setup().get();
                assertEquals("Device type: Chevrolet", ((TextView) diagnosis.findViewById(R.id.tv_device_type)).getText().toString());
                assertEquals("Watch connection: protocolInstalled",
                        ((TextView) diagnosis.findViewById(R.id.tv_connection_state)).getText().toString());
            }
            if (expected.get(i) == MoreProductActivity.class) {
                // The more-products screen receives the page it loads as the "url" extra.
                assertEquals("https://devices.vendor.example/Index/equipList", intent.getStringExtra("url"));
            }
        }
        // a screen no line names is its title with back
        Activity alarm = Robolectric.buildActivity(AlarmClockActivity.class).setup().get();
        assertEquals(main.getString(R.string.feature_alarm), alarm.getTitle().toString());
        // Selecting home returns true and finishes the screen.
        assertTrue(alarm.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home)));
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void aFeatureAsksItsPermissionAndOpensOnTheResult() {
        GridView grid = openDeviceTab(true).findViewById(R.id.gv_feature);
        // The same page fragment the tab view came from; it is needed to deliver the permission
        // result by hand.
        Fragment bff = main.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.contentPanel + ":2")
                .getChildFragmentManager().findFragmentById(R.id.device_content);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the main screen opened itself
        }
        // Item 7 is the card screen, and without storage permission the click starts only a
        // permission request.
        grid.performItemClick(grid.getChildAt(7), 7, 7);
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Request code 3 with empty arrays: the screen opens because the permissions are now
        // granted, not because of anything in the arrays.
        bff.onRequestPermissionsResult(3, new String[0], new int[0]);
        assertEquals(VCardActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsOpenOnlyWhenConnectedAndSetWhatTheCodeReads() {
        View tab = openDeviceTab(false);
        // Without the watch, the settings button only shows a toast.
        tab.findViewById(R.id.ivSetting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.base_settings_unused), ShadowToast.getTextOfLatestToast());

        BtLink.getInstance().setPresent(true);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the main screen opened itself
        }
        tab.findViewById(R.id.ivSetting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceSettingActivity.class.getName(), intent.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup().get();
        ((OptionToggleButton) settings.findViewById(R.id.btn_running_track)).setChecked(false);
        ((OptionToggleButton) settings.findViewById(R.id.btn_auto_sync)).setChecked(false);
        // Each toggle writes through at once, running track to its setting item and to
        // KEY_TRAJECTORY_SWITCH. Each getBoolean default is the opposite of the expected value, so
        // a missing key fails.
        assertFalse(DeviceSettingManager.getInstance().getItem(DeviceSettingKey.runningTrack).isEnabled());
        assertFalse(DeviceManager.getInstance().getPreferences().getBoolean("KEY_TRAJECTORY_SWITCH", true));
        ((OptionToggleButton) settings.findViewById(R.id.btn_running_track)).setChecked(true);
        assertTrue(DeviceManager.getInstance().getPreferences().getBoolean("KEY_TRAJECTORY_SWITCH", false));
        assertFalse(DeviceSettingManager.getInstance().isAutoSyncEnabled());
        ((OptionToggleButton) settings.findViewById(R.id.btn_auto_sync)).setChecked(true);
        // The auto-sync toggle drives isAutoSyncEnabled directly.
        assertTrue(DeviceSettingManager.getInstance().isAutoSyncEnabled());
    }

    @Test
    public void unbindForgetsTheWatch() {
        View tab = openDeviceTab(true);
        tab.findViewById(R.id.device_problem).performClick();
        // The problem button asks for confirmation in a dialog, and its confirm view is clicked
        // directly.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getWindow().findViewById(R.id.rv_tv_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming disconnects, forgets the device id and resets the header, leaving the ID line
        // empty.
        assertFalse(ConnectionManager.getInstance().isConnected());
        assertNull(ConnectionManager.getInstance().getDeviceId());
        assertEquals(main.getString(R.string.ble_disconnect), text(tab, R.id.device_name));
        assertEquals("", text(tab, R.id.device_id));
    }

    @Test
    public void firmwareUpgradeFromTheMainScreenDialog() {
        byte[] firmware = "firmware 1.0.4 image".getBytes();
        // Version 1.0.4 is offered as an upgrade, unlike 1.0.3, which the next test shows counts
        // as latest. Opening the tab therefore brings up the update dialog and the tab's upgrade
        // banner.
        FirmwareEndpoints.publish(DeviceType.Chevrolet.name(), "1.0.4", firmware, false, false);
        View tab = openDeviceTab(true);
        idleUntil(() -> main.getFragmentManager().findFragmentByTag("FirmwareUpdateDialog") != null);
        assertTrue(onPage(tab, tab.findViewById(R.id.rlFirmwareUpgrade)));
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the main screen opened itself
        }
        // Both the banner button and the dialog's positive button open the upgrade screen.
        tab.findViewById(R.id.btnFirmwareUpgrade).performClick();
        assertEquals(FirmwareUpgradeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("FirmwareUpdateDialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FirmwareUpgradeActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the dialog's intent, the screen shows the new version and, on its button,
        // sends the image to the watch.
        Activity upgrade = Robolectric.buildActivity(FirmwareUpgradeActivity.class, intent).setup().get();
        idleUntil(() -> text(upgrade.getWindow().getDecorView(), R.id.tv_upgrade_status).equals("New version: 1.0.4"));
        upgrade.findViewById(R.id.btn_upgrade).performClick();
        idleUntil(() -> text(upgrade.getWindow().getDecorView(), R.id.tv_upgrade_status).equals("Upgrade done"));
        List<Object[]> received = BtLink.getInstance().getReceived();
        // The last command on the link is the upgrade, carrying exactly the published bytes, and
        // the pending flag is cleared afterwards.
        Object[] last = received.get(received.size() - 1);
        assertEquals(BtCommand.upgradeFirmware, last[0]);
        assertArrayEquals(firmware, (byte[]) last[1]);
        assertFalse(ConnectionManager.getInstance().canUpgradeFirmware());
    }

    @Test
    public void upgradeFailsWithoutTheWatchAndWhenLatest() {
        FirmwareEndpoints.publish(DeviceType.Chevrolet.name(), "1.0.3", new byte[]{1}, false, false);
        BtLink.getInstance().setPresent(true);
        // With 1.0.3 published, the screen reports the firmware as latest and keeps the button
        // disabled.
        Activity latest = Robolectric.buildActivity(FirmwareUpgradeActivity.class).setup().get();
        idleUntil(() -> text(latest.getWindow().getDecorView(), R.id.tv_upgrade_status)
                .equals(latest.getString(R.string.firmware_latest)));
        assertFalse(latest.findViewById(R.id.btn_upgrade).isEnabled());

        // A newer 1.1.0 enables the button; removing the watch before the click gives a status
        // starting "Upgrade failed".
        FirmwareEndpoints.publish(DeviceType.Chevrolet.name(), "1.1.0", new byte[]{1, 2}, true, false);
        Activity upgrade = Robolectric.buildActivity(FirmwareUpgradeActivity.class).setup().get();
        idleUntil(() -> upgrade.findViewById(R.id.btn_upgrade).isEnabled());
        BtLink.getInstance().setPresent(false);
        upgrade.findViewById(R.id.btn_upgrade).performClick();
        idleUntil(() -> text(upgrade.getWindow().getDecorView(), R.id.tv_upgrade_status).startsWith("Upgrade failed"));
    }
}
