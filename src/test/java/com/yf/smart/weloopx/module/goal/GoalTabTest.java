/*
 * Drives MainActivity's first tab under Robolectric against the VendorServer endpoints and a
 * BtLink watch whose presence and day counts the tests set. Each test seeds its data first: the
 * ServerState account, the CameraSettings daily store, SyncEndpoints days, banners or BtLink days.
 * It then calls start() to build the activity and reads the tab back through small findViewById
 * helpers. setUp signs a user in with a fresh last-sync time, so no sync runs unless a test resets
 * it. All waiting goes through idleUntil, which steps the main looper because the tab's updates
 * are posted there.
 */
package com.yf.smart.weloopx.module.goal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.timetop.shark.SharkBrowser;
import com.yf.gattlib.core.DeviceManager;
import com.yf.lib.bluetooth.link.BtLink;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.lib.util.TimeUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.CameraSettings;
import com.yf.smart.weloopx.core.model.ConfigModel;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.device.ConnectionManager;
import com.yf.smart.weloopx.core.model.entity.device.DailyCacheEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.core.model.net.result.UserDataResult;
import com.yf.smart.weloopx.core.utils.GsonProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubserver.ServerState;
import stubserver.SportEndpoints;
import stubserver.SyncEndpoints;
import stubserver.VendorServer;

/** The goal tab, the main screen's first tab, with the stub server and the stand-in watch. */
@RunWith(RobolectricTestRunner.class)
public class GoalTabTest {
    /**
     * Date strings in ISO form, which is also the form the assertions expect in tvGoalDate and the
     * form SyncEndpoints and CameraSettings key days by.
     */
    private static final String TODAY = LocalDate.now().toString();
    private static final String YESTERDAY = LocalDate.now().minusDays(1).toString();

    /**
     * Application context, used for Intents, string resources and Robolectric's record of started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Account registered in setUp; its regDate fixes the first calendar cell and its SyncEndpoints
     * days are what the server holds.
     */
    private ServerState.Account account;
    /**
     * Null until start() runs, which tearDown checks before destroying.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Each test starts with the server running, no watch present and firmware upgrade off, so only
     * tests that set the watch present talk to it.
     */
    @Before
    public void setUp() {
        // Started before any ServerState or token call, since both need the server's state.
        VendorServer.start();
        BtLink.getInstance().setPresent(false);
        ConnectionManager.getInstance().setCanUpgradeFirmware(false);
        // A session as a login leaves it: registered three days ago, synced just now.
        account = ServerState.register("13900000051", "secret", LocalDate.now().minusDays(3).toString());
        // The token, the saved user data and the access token issued for this account must agree,
        // so later server calls resolve to this account.
        UserDataModel.getInstance().setToken("13900000051");
        // The user data is built from JSON, the way a login response would be parsed, with regDate
        // taken from the account so the calendar and server agree.
        UserDataModel.getInstance().saveUserData(GsonProvider.getGson().fromJson("{\"nickname\":\"Walker\",\"regDate\":\""
                + account.regDate + "\",\"accessToken\":\"" + ServerState.issueToken(account) + "\"}", UserDataResult.class));
        // Seconds, not milliseconds; a last sync of "now" keeps the tab's automatic sync from
        // starting on resume.
        UserDataModel.getInstance().setLastSyncTime(System.currentTimeMillis() / 1000);
        // The session models bind the new user after the current main-thread task.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Banners live in server state shared across tests, so they are cleared here to keep one
     * test's banner off the next test's tab.
     */
    @After
    public void tearDown() {
        SportEndpoints.clearBanners();
        // The destroyed check covers a test that has already torn the activity down; controller
        // null means start() never ran, and main is only read after that.
        if (controller != null && !main.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Builds the activity through its whole start-up (create, start, resume, visible) and then
     * lets 200 ms of posted work run, so the tab has loaded its first day.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        main = controller.get();
        // A condition that is never true makes idleUntil simply run until its deadline.
        idleUntil(() -> false, 200);
    }

    /**
     * Advances the main looper 20 ms at a time until the condition holds or ms have passed by
     * System.currentTimeMillis; the do-while always runs at least one step, so even ms = 0 lets
     * posted work run. It never fails on timeout; the caller's next assertion does.
     */
    private static void idleUntil(BooleanSupplier condition, long ms) {
        long deadline = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline);
    }

    private String text(int id) {
        // Casts without checking, so the id must belong to a TextView in the activity's current
        // layout.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * A stored day gain with the given steps and goal; happenDate is the start of that date in
     * epoch seconds, parsed with TimeUtils.DATE_FORMAT.
     */
    private static DailyGainEntity gain(String date, int steps, int goal) {
        DailyGainEntity gain = new DailyGainEntity();
        gain.setHappenDate(TimeUtils.parseCalendar(TimeUtils.DATE_FORMAT, date).getTimeInMillis() / 1000);
        gain.setStepCount(steps);
        gain.setGoal(goal);
        return gain;
    }

    /** Taps the calendar cell of the day. */
    private void pick(String date) {
        RecyclerView calendar = main.findViewById(R.id.rvGoalCalendar);
        // The calendar's first cell is the registration day, so the position is the day count from
        // regDate; with regDate three days back, yesterday is position 2 and today is 3.
        int position = LocalDate.parse(account.regDate).until(LocalDate.parse(date)).getDays();
        calendar.scrollToPosition(position);
        // After scrolling, the cell only has a view holder once the RecyclerView has laid it out,
        // hence the wait before clicking it.
        idleUntil(() -> calendar.findViewHolderForAdapterPosition(position) != null, 500);
        calendar.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Lets the tab react to the tap and reload the picked day.
        idleUntil(() -> false, 50);
    }

    @Test
    public void todayShowsEmptyStateWithProgressThenFollowsTheStore() {
        start();
        // The tab opens on today, and with no stored gain it shows the empty text rather than the
        // daily block.
        assertEquals(TODAY, text(R.id.tvGoalDate));
        assertTrue(shown(R.id.tvGoalNoData));
        assertFalse(shown(R.id.llGoalDaily));
        // Robolectric's network is mobile, not Wi-Fi: the loading sign stops at the empty state.
        assertFalse(shown(R.id.pbGoalLoading));
        // A stored day without steps (yet) leaves the empty state.
        CameraSettings.getInstance().saveDailyCache(TODAY, new DailyCacheEntity());
        idleUntil(() -> false, 50);
        assertTrue(shown(R.id.tvGoalNoData));

        CameraSettings.getInstance().saveDailyGain(gain(TODAY, 6000, 8000));
        // The tab follows the store without a restart; 6000 of 8000 steps is 75%.
        idleUntil(() -> shown(R.id.llGoalDaily), 500);
        assertEquals("75%", text(R.id.tvGoalPercent));
        assertEquals("6000 steps", text(R.id.tvGoalSteps));
        assertEquals("Goal: 8000 steps", text(R.id.tvGoalTarget));
        assertFalse(shown(R.id.tvGoalNoData));
        assertFalse(shown(R.id.pbGoalLoading));
    }

    /**
     * The calendar spans regDate (three days back) through tomorrow, five cells. Each cell reads
     * "day of month\npercent", and the percent comes from rates fetched from the server or from
     * the local store.
     */
    @Test
    public void calendarRunsFromRegistrationToTomorrowWithFetchedRatesAndPicksADay() {
        SyncEndpoints.Day day = new SyncEndpoints.Day();
        day.stepCount = 4000;
        day.goal = 8000;
        // Two days back lives only on the server: 4000 of 8000 steps, which should appear as 50%
        // in cell 1.
        SyncEndpoints.days(account).put(LocalDate.now().minusDays(2).toString(), day);
        // Today lives only in the local store: 2500 of 10000, so cell 3 reads 25%.
        CameraSettings.getInstance().saveDailyGain(gain(TODAY, 2500, 10000));
        start();

        RecyclerView calendar = main.findViewById(R.id.rvGoalCalendar);
        assertEquals(5, calendar.getAdapter().getItemCount());
        // The rates come from a server fetch; the DAO reports isSynced once it has them, and the
        // extra 100 ms lets the adapter redraw.
        idleUntil(() -> UserDataModel.getInstance().getStandardRateDao().isSynced(), 5000);
        idleUntil(() -> false, 100);
        String[] cells = new String[5];
        for (int i = 0; i < 5; i++) {
            // Each cell is scrolled into view before reading because a RecyclerView only holds
            // view holders for laid-out cells.
            calendar.scrollToPosition(i);
            idleUntil(() -> false, 20);
            cells[i] = ((TextView) calendar.findViewHolderForAdapterPosition(i).itemView).getText().toString();
        }
        int tomorrow = LocalDate.now().plusDays(1).getDayOfMonth();
        assertEquals("50%", cells[1].split("\n")[1]);
        // Yesterday has data in neither place and shows 0%, as does tomorrow.
        assertEquals("0%", cells[2].split("\n")[1]);
        assertEquals(LocalDate.now().getDayOfMonth() + "\n25%", cells[3]);
        assertEquals(tomorrow + "\n0%", cells[4]);

        // Yesterday has no stored gain, so picking it moves the date header and brings back the
        // empty state.
        pick(YESTERDAY);
        assertEquals(YESTERDAY, text(R.id.tvGoalDate));
        assertTrue(shown(R.id.tvGoalNoData));
    }

    @Test
    public void heartRateCurveShowsAverageMinimumAndMaximumAndNothingWithoutSamples() {
        // Today's midnight in epoch seconds, so the samples below are placed at 08:00, 09:00,
        // 10:00 and 13:30.
        long midnight = TimeUtils.parseCalendar(TimeUtils.DATE_FORMAT, TODAY).getTimeInMillis() / 1000;
        // The samples are out of time order and include a zero at 08:00. The expected figures
        // ignore that zero: the average is (60 + 121 + 80) / 3 = 87, the minimum is 60 at 09:00
        // and not 0 at 08:00, and the maximum is 121 at 13:30.
        CameraSettings.getInstance().saveHeartRates(TODAY, Arrays.asList(new HeartRateEntity(midnight + 9 * 3600, 60),
                new HeartRateEntity(midnight + 8 * 3600, 0), new HeartRateEntity(midnight + 13 * 3600 + 1800, 121),
                new HeartRateEntity(midnight + 10 * 3600, 80)));
        start();

        assertTrue(shown(R.id.llGoalHeartRate));
        assertEquals("Average 87 bpm", text(R.id.tvGoalHeartRateAvg));
        assertEquals("Minimum 60 bpm at 09:00", text(R.id.tvGoalHeartRateMin));
        assertEquals("Maximum 121 bpm at 13:30", text(R.id.tvGoalHeartRateMax));

        // Yesterday has no samples, so the whole heart-rate block is hidden rather than shown with
        // zeros.
        pick(YESTERDAY);
        assertFalse(shown(R.id.llGoalHeartRate));
    }

    /**
     * With the watch present and lastSyncTime 0, resuming the tab syncs without being asked. A
     * pull to refresh syncs again, and with the watch gone the refresh ends at once with a toast.
     */
    @Test
    public void resumeAutoSyncsPullSyncsAndALostWatchStopsIt() {
        BtLink.getInstance().setPresent(true);
        // The watch reports 3000 of 6000 steps for today, so the tab should show 50% after the
        // sync.
        BtLink.getInstance().getDay(TODAY).setStepCount(3000);
        BtLink.getInstance().getDay(TODAY).setGoal(6000);
        UserDataModel.getInstance().setLastSyncTime(0);
        start();
        idleUntil(() -> "Synced".equals(text(R.id.tvGoalSyncState)), 5000);
        SwipeRefreshLayout refresh = main.findViewById(R.id.srlGoal);
        assertFalse(refresh.isRefreshing());
        assertEquals("50%", text(R.id.tvGoalPercent));
        // The synced day also reached the server, not only the local store.
        assertEquals(3000, SyncEndpoints.days(account).get(TODAY).stepCount);
        // A fresh install runs its first incoming-call check at once and notes when.
        assertEquals(TimeUtils.formatNow("yyyy-MM-dd"), DeviceManager.getInstance().getPreferences()
                .getString("KEY_LAST_HANDLE_INCOMING_CALL_TIME", "").substring(0, 10));

        // Pull to refresh: the watch's newer count comes in.
        BtLink.getInstance().getDay(TODAY).setStepCount(4500);
        // Set by hand because onRefresh is called directly below and would not show the spinner;
        // the last part checks that the tab clears it again.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) main.getFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.contentPanel + ":0")).onRefresh();
        // 4500 of 6000 steps is 75%, so the new percent shows that the second sync read the watch
        // again.
        idleUntil(() -> "75%".equals(text(R.id.tvGoalPercent)), 5000);
        assertEquals("Synced", text(R.id.tvGoalSyncState));

        BtLink.getInstance().setPresent(false);
        idleUntil(() -> false, 50);
        // Losing the watch alone updates the sync-state text, without any refresh.
        assertEquals(app.getString(R.string.make_sure_connect_device), text(R.id.tvGoalSyncState));
        ((SwipeRefreshLayout.OnRefreshListener) main.getFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.contentPanel + ":0")).onRefresh();
        idleUntil(() -> false, 50);
        assertEquals(app.getString(R.string.make_sure_connect_device), ShadowToast.getTextOfLatestToast());
        // The refresh started by hand is stopped even though no sync ran.
        assertFalse(refresh.isRefreshing());
    }

    /**
     * A banner added on the server is fetched and shown, and tapping it opens SharkBrowser with
     * its url. Closing it hides it, and it stays hidden across a pause and resume.
     */
    @Test
    public void bannerOpensItsPageAndStaysClosedOnceClosed() {
        SportEndpoints.Banner banner = new SportEndpoints.Banner();
        banner.groupid = "5";
        banner.type = "firstgd";
        banner.id = "goal-7";
        banner.url = "http://band.partner.example:8080/banner/goal-7.html";
        SportEndpoints.addBanner(banner);
        start();
        // The banner arrives from a server fetch after start, hence the long wait.
        idleUntil(() -> shown(R.id.flGoalBanner), 5000);

        main.findViewById(R.id.ivGoalBanner).performClick();
        // Robolectric records the Intent rather than starting the browser, so the page is checked
        // through its component and its "url" extra.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(SharkBrowser.class.getName(), page.getComponent().getClassName());
        assertEquals(banner.url, page.getStringExtra("url"));

        main.findViewById(R.id.tvGoalBannerClose).performClick();
        assertFalse(shown(R.id.flGoalBanner));
        // Back on the tab, the cached and the fetched banner are both held back.
        controller.pause().resume();
        idleUntil(() -> false, 1000);
        assertFalse(shown(R.id.flGoalBanner));
    }

    /**
     * Two taps move the mode label from 0 to 2, one step per tap. The chosen mode is stored where
     * ConfigModel.getLanguageType reads, and the step goal set before start is left unchanged.
     */
    @Test
    public void modeAdvancesOnceEachTapAndKeepsTheStepGoal() {
        ConfigModel.getInstance().setStepGoal(9000);
        start();
        assertEquals("Goal mode 0", text(R.id.tvGoalMode));
        main.findViewById(R.id.tvGoalMode).performClick();
        main.findViewById(R.id.tvGoalMode).performClick();
        assertEquals("Goal mode 2", text(R.id.tvGoalMode));
        // The mode is read back through getLanguageType, so this pins where the tap stores its
        // value.
        assertEquals(2, ConfigModel.getInstance().getLanguageType());
        assertEquals(9000, ConfigModel.getInstance().getStepGoal());
    }
}
