/*
 * Exercises MainActivity with a signed-in session, the stub server and BtLink present. setUp
 * registers an account, stores its tokens in UserDataModel and subscribes an anonymous recorder to
 * the EventBus, so tab, replace and location events land in events as short labels that tests
 * compare. start() builds the activity through the full lifecycle, then lets the main looper run
 * for 200 ms. idleUntil advances looper time in 20 ms steps until a condition holds or a
 * wall-clock limit passes. tearDown unregisters the recorder, destroys a still-live activity and
 * resets the link and firmware flags, because those singletons outlive each test.
 */
package com.yf.smart.weloopx.app.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.yf.gattlib.notification.NLService;
import com.yf.lib.bluetooth.api.BtCommand;
import com.yf.lib.bluetooth.link.BtLink;
import com.yf.lib.event.EventBus;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.device.ConnectionManager;
import com.yf.smart.weloopx.event.FirmwareUpgradeEvent;
import com.yf.smart.weloopx.event.LocationCityEvent;
import com.yf.smart.weloopx.event.MainTabSelectEvent;
import com.yf.smart.weloopx.event.QueryVersionEvent;
import com.yf.smart.weloopx.event.ReplaceFragmentEvent;
import com.yf.smart.weloopx.event.RequestLocationEvent;
import com.yf.smart.weloopx.event.third.QqHealthOutOfDateRemindEvent;
import com.yf.smart.weloopx.module.base.location.WeatherToWatchTest;
import com.yf.smart.weloopx.module.base.service.HostService;
import com.yf.smart.weloopx.module.device.activity.ProblemDiagnosisActivity;
import com.yf.smart.weloopx.module.goal.fragment.GoalFragment;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;
import com.yf.smart.weloopx.module.login.activity.RegisterAccountInfoActivity;
import com.yf.smart.weloopx.module.personal.qq.activity.QqSportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ServerState;
import stubserver.VendorServer;

/** The main screen from its intent, with the stub server and the stand-in watch (a Chevrolet, bound). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Expected centre colours of the device tab icon, compared without the alpha byte. The tests
     * expect the first with no firmware upgrade available or once the link is gone, and the second
     * when an upgrade is offered.
     */
    private static final int NOW_NORMAL = 0x00897B;
    private static final int NOW_NEW_VERSION = 0xD81B60;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the recorder and cleared by tests that only care about later events.
     */
    private final List<String> events = new ArrayList<>();
    private final Object recorder = new Object() {
        @Subscribe
        public void onTab(MainTabSelectEvent event) {
            events.add("tab " + event.getMainTabPosition());
        }

        @Subscribe
        public void onReplace(ReplaceFragmentEvent event) {
            events.add("replace");
        }

        @Subscribe
        public void onLocated(LocationCityEvent event) {
            events.add("located");
        }
    };
    /**
     * Null until start(). Tests reuse it to tear a screen down before starting a fresh one, and
     * tearDown destroys whatever it still holds.
     */
    private ActivityController<MainActivity> controller;

    /** A stored session as a login leaves it, for an account the server knows. */
    static void signIn(String mobile, String nickname) {
        // Registers the account with password "secret" and today's date, then stores the mobile as
        // the token and a server-issued access token, so the server accepts the session.
        // Package-private and static so SplashScreenActivityTest can reuse it.
        ServerState.Account account = ServerState.register(mobile, "secret", LocalDate.now().toString());
        account.nickname = nickname;
        UserDataModel.getInstance().setToken(mobile);
        UserDataModel.getInstance().setAccessToken(ServerState.issueToken(account));
        UserDataModel.getInstance().setNickname(nickname);
    }

    @Before
    public void setUp() {
        VendorServer.start();
        BtLink.getInstance().setPresent(true);
        // Reset here as well as in tearDown, so the device icon starts with its normal colour
        // unless a test sets the flag before start().
        ConnectionManager.getInstance().setCanUpgradeFirmware(false);
        signIn("13900000002", "Runner");
        EventBus.getInstance().register(recorder);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister(recorder);
        // Tests that destroy the activity themselves leave it destroyed, and the check keeps it
        // from being destroyed a second time.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        BtLink.getInstance().setPresent(false);
        ConnectionManager.getInstance().setCanUpgradeFirmware(false);
    }

    private MainActivity start(Intent intent) {
        // setClass changes and returns the given intent, so extras the test put on it reach
        // MainActivity unchanged.
        controller = Robolectric.buildActivity(MainActivity.class,
                intent.setClass(app, MainActivity.class)).setup();
        // The condition is never true, so this always settles for the full 200 ms.
        idleUntil(() -> false, 200);
        return controller.get();
    }

    private static void idleUntil(BooleanSupplier condition, long ms) {
        long deadline = System.currentTimeMillis() + ms;
        // A do-while always takes at least one 20 ms step, even when the condition already holds.
        // ms counts wall time, not looper time.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline);
    }

    /**
     * Tab positions are 0 Goal, 1 Sport, 2 Device, 3 Me.
     */
    private static TabLayout.Tab tab(Activity main, int i) {
        return ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(i);
    }

    /** The centre colour of the device tab's icon (each icon is one solid colour). */
    private static int deviceIcon(Activity main) {
        ImageView icon = tab(main, 2).getCustomView().findViewById(R.id.icon);
        Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // Reads the centre pixel and masks off alpha: 0xFF00897B & 0xFFFFFF gives 0x00897B. The
        // cast fails if the icon is not a BitmapDrawable.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Removes the intent from the queue, so successive calls see successive starts and null once
     * none are left.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void fourTabsSwitchByTapOrEventAndKeysGoWhereTheTabSays() {
        MainActivity main = start(new Intent());
        ViewPager pager = main.findViewById(R.id.contentPanel);
        String[] titles = {"Goal", "Sport", "Device", "Me"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) tab(main, i).getCustomView().findViewById(R.id.title)).getText().toString());
        }
        assertEquals(4, ((TabLayout) main.findViewById(R.id.tabLayout)).getTabCount());
        assertTrue(tab(main, 0).getCustomView().isSelected());
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds the first page's fragment.
        assertTrue(main.getFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0") instanceof GoalFragment);

        tab(main, 2).select();
        idleUntil(() -> false, 100);
        assertEquals(2, pager.getCurrentItem());
        // Exactly one tab event shows that selecting the tab posts it once.
        assertEquals("[tab 2]", events.toString());
        EventBus.getInstance().post(new MainTabSelectEvent(3));
        // A posted tab event moves the pager, but asynchronously, hence the wait.
        idleUntil(() -> pager.getCurrentItem() == 3, 1000);
        assertEquals(3, main.getCurrentTab());

        pager.setCurrentItem(2);
        events.clear();
        // Back on any tab other than the first is consumed and posts a replace. Other keys are not
        // consumed.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals("[replace]", events.toString());
        pager.setCurrentItem(0);
        // On the first tab, back moves the task to the background instead of finishing the screen.
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test
    public void presenterFollowsTheWatchAndShowsEachSettingsTipOnce() {
        // Set before start() so the icon is first drawn with an upgrade on offer.
        ConnectionManager.getInstance().setCanUpgradeFirmware(true);
        MainActivity main = start(new Intent());
        assertEquals(NOW_NEW_VERSION, deviceIcon(main));
        // Losing the link brings the icon back to the normal colour even though an upgrade is
        // still offered.
        BtLink.getInstance().setPresent(false);
        idleUntil(() -> false, 100);
        assertEquals(NOW_NORMAL, deviceIcon(main));

        // No notification access: its tip first; OK opens the system settings (request 1).
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("Notification access", text(tip, R.id.rv_tv_title));
        tip.findViewById(R.id.rv_tv_sure).performClick();
        // The tip opens the settings for a result, so the cancelled result below returns control
        // to MainActivity.
        Intent settings = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", settings.getAction());
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Back from it: the access tip is not shown again; the phone-settings dialog comes next.
        idleUntil(() -> false, 100);
        Dialog settingsDialog = ShadowDialog.getLatestDialog();
        assertNotNull(main.getFragmentManager().findFragmentByTag("ee"));
        settingsDialog.findViewById(R.id.rv_tv_cancel).performClick();
        idleUntil(() -> false, 100);
        // Cancelling the phone-settings dialog opens no further dialog, so the latest dialog is
        // unchanged.
        assertEquals(settingsDialog, ShadowDialog.getLatestDialog());

        // With access but no listener running, a new screen shows the "push invalid" tip.
        controller.pause().stop().destroy();
        // Listing NLService as an enabled listener counts as access granted. With no listener
        // actually running, the next screen reports push as invalid.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NLService.class).flattenToString());
        main = start(new Intent());
        tip = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.notification_push_invalid), text(tip, R.id.rv_tv_msg));
        tip.findViewById(R.id.rv_tv_sure).performClick();
        Intent diagnosis = nextStarted();
        assertEquals(ProblemDiagnosisActivity.class.getName(), diagnosis.getComponent().getClassName());
        assertTrue(diagnosis.getBooleanExtra("KEY_SHOW_NOTIFICATION", false));

        // A user without a nickname is sent to fill in the account info.
        controller.pause().stop().destroy();
        // An empty nickname alone is enough to redirect; MainActivity then finishes itself.
        UserDataModel.getInstance().setNickname("");
        main = start(new Intent());
        assertEquals(RegisterAccountInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsLeadsBackToLogin() {
        // The server forgets the token, while the local session stays stored.
        ServerState.revokeToken(UserDataModel.getInstance().getAccessToken());
        start(new Intent());
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Leaving for login does not clear the stored session.
        assertTrue(UserDataModel.getInstance().isLoggedIn());
    }

    @Test
    public void loginResultExtrasShowMaintenanceRunQqHealthAndTakeAWatchFace() throws Exception {
        // Snapshot of the commands already received, so only commands sent after start() are
        // inspected.
        int received = BtLink.getInstance().getReceived().size();
        // login_result "2020" brings up the maintenance dialog with login_msg as its text, and
        // FROM "QQHealth" starts the daily sync.
        MainActivity main = start(new Intent().putExtra("login_result", "2020")
                .putExtra("login_msg", "Back at six").putExtra("FROM", "QQHealth"));
        Dialog maintenance = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.server_maintain), text(maintenance, R.id.rv_tv_title));
        assertEquals("Back at six", text(maintenance, R.id.rv_tv_msg));
        // QqHealthAction syncs today with the watch.
        idleUntil(() -> BtLink.getInstance().getReceived().size() > received, 5000);
        assertEquals(BtCommand.getDailyData, BtLink.getInstance().getReceived().get(received)[0]);

        // A watch-face file asks for storage first, then is checked against the watch.
        File face = new File(app.getFilesDir(), "face.bin");
        try (FileOutputStream out = new FileOutputStream(face)) {
            out.write("WELOOPXH3\0 face image data".getBytes("US-ASCII"));
        }
        // The watch-face path arrives through onNewIntent; without storage permission it is held
        // back and permission request 3 is made.
        controller.newIntent(new Intent().putExtra("WF_PATH", face.getPath()));
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestCode);
        // Once the user grants them, the file waiting for them goes on.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Granting in the shadow and then delivering the result (0 is PERMISSION_GRANTED) resumes
        // the held file, which the check rejects with magic_miss_match.
        main.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0, 0});
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals(app.getString(R.string.magic_miss_match), ShadowToast.getTextOfLatestToast());
        // A directory path gets a different toast, so the wait runs until the toast text changes.
        controller.newIntent(new Intent().putExtra("WF_PATH", main.getFilesDir().getPath()));
        idleUntil(() -> !app.getString(R.string.magic_miss_match).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(app.getString(R.string.invalid_watch_face), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = WeatherToWatchTest.CityGeocoder.class)
    public void busEventsOpenTheirScreensAndRedrawTheDeviceIcon() {
        MainActivity main = start(new Intent());
        // Fixes through the host service the main screen started: only a city unlike the last opens the tip.
        ServiceController<HostService> host = Robolectric.buildService(HostService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The same city twice, then a different one. Each pass first checks that nothing was
        // started by the previous fix, so only the change to 深圳市 opens the tip, named without the
        // 市 suffix.
        for (String city : new String[]{"杭州市", "杭州市", "深圳市"}) {
            assertNull(nextStarted());
            WeatherToWatchTest.CityGeocoder.city = city;
            EventBus.getInstance().post(new RequestLocationEvent(1));
            // Runs the request before the fix is simulated, so a location listener is registered
            // to receive it.
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(locations).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
            // Removing the label consumes it, so each pass waits for its own location event.
            idleUntil(() -> events.remove("located"), 5000);
        }
        host.destroy();
        Intent tip = nextStarted();
        assertEquals("深圳", tip.getStringExtra("city_name"));
        Activity tipScreen = Robolectric.buildActivity(CityChangeTipActivity.class, tip).setup().get();
        assertTrue(((TextView) tipScreen.findViewById(R.id.tv_city_tip)).getText().toString().contains("深圳"));

        EventBus.getInstance().post(new QueryVersionEvent());
        assertEquals(app.getString(R.string.detect_app_version_update), text(ShadowDialog.getLatestDialog(), R.id.rv_tv_msg));

        EventBus.getInstance().post(new QqHealthOutOfDateRemindEvent());
        idleUntil(() -> false, 100);
        Dialog qq = ShadowDialog.getLatestDialog();
        // On this reminder the cancel-side button is labelled authorize, and it opens
        // QqSportActivity flagged out of date.
        assertEquals(app.getString(R.string.authorize), text(qq, R.id.rv_tv_cancel));
        qq.findViewById(R.id.rv_tv_cancel).performClick();
        Intent qqSport = nextStarted();
        assertEquals(QqSportActivity.class.getName(), qqSport.getComponent().getClassName());
        assertTrue(qqSport.getBooleanExtra("is_out_of_date", false));

        assertEquals(NOW_NORMAL, deviceIcon(main));
        EventBus.getInstance().post(new FirmwareUpgradeEvent(true));
        idleUntil(() -> false, 100);
        assertEquals(NOW_NEW_VERSION, deviceIcon(main));
    }
}
