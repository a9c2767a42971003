/*
 * Drives the sport detail screen end to end under Robolectric. Each test puts records with raw
 * data on the watch link for today, then pulls to refresh on the main screen so they sync to the
 * local server. It then opens the mode's record list and taps the row to reach the detail
 * activity. All raw data is built around one shared start time, so the distances, durations and
 * heart rates in the assertions can be worked out from the builders below. The signed-in account,
 * the watch's record list for today and one MainActivity per test are shared by the helpers;
 * waitFor and idle advance the main looper while background work catches up.
 */
package com.yf.smart.weloopx.module.sport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yf.lib.bluetooth.link.BtLink;
import com.yf.lib.bluetooth.protocol.data.DailyData;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.AnaerobicEntity;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.sport.entities.sport.GpsItemEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.sport.entities.sport.SportSampleEntity;
import com.yf.lib.sport.entities.sport.SportStatusEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.utils.FileUtils;
import com.yf.smart.weloopx.module.sport.entity.AnaerobicHeartRateGroupEntity;
import com.yf.smart.weloopx.module.sport.entity.SportDetailData;
import com.yf.smart.weloopx.module.sport.event.LocusSnapshotMapEvent;
import com.yf.smart.weloopx.module.sport.fragment.LocusFragment;
import com.yf.smart.weloopx.module.sport.fragment.SwimLapFragment;
import com.yf.smart.weloopx.module.sport.presenter.SportDetailPresenter;
import com.yf.smart.weloopx.module.sport.presenter.SportDetailView;
import com.yf.smart.weloopx.module.sport.widget.ChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ServerState;
import stubserver.SportEndpoints;
import stubserver.VendorServer;

/**
 * The sport detail screen of records put on the stand-in watch with their raw data, synced by a
 * pull on the goal tab and opened from the record list: the pages of each sport, the save to the
 * gallery and the share to WeChat.
 */
@RunWith(RobolectricTestRunner.class)
public class SportDetailActivityTest {
    /** Today, 01:00: the day the goal tab syncs. */
    private static final long START = startOfDay() + 3600;
    private Application app;
    /**
     * Registered in signIn; every record the server receives during the test is listed under it,
     * in the order it was synced.
     */
    private ServerState.Account account;
    /**
     * Built on the first open call of a test and reused, so later opens pull to refresh on the
     * same goal tab.
     */
    private MainActivity main;

    @Before
    public void signIn() {
        // Starts the local server and signs in a fresh account, so the server's records and the
        // watch's list for today both start empty.
        VendorServer.start();
        app = RuntimeEnvironment.getApplication();
        account = ServerState.register("13800000007", "pw", "2025-01-01");
        // Cleared so that record indexes count only the records synced by the current test.
        SportEndpoints.records(account).clear();
        UserDataModel.getInstance().setToken("13800000007");
        UserDataModel.getInstance().setNickname("Runner");
        UserDataModel.getInstance().setAccessToken(ServerState.issueToken(account));
        // nanoTime keeps the refresh token distinct between tests.
        UserDataModel.getInstance().setRefreshToken("refresh-s7-" + System.nanoTime());
        UserDataModel.getInstance().setLastSyncTime(System.currentTimeMillis() / 1000);
        BtLink.getInstance().setPresent(true);
        BtLink.getInstance().getDay(LocalDate.now().toString()).getSportRecords().clear();
        // Lets work started by the sign-in settle on the main looper before the test body runs.
        idle(200);
    }

    @Test
    public void loadsEachSportWithItsPages() {
        // Running (mode 4) is the only record here with a GPS track, and the only one whose pages
        // start with the track page; riding (9) has none and starts at the detail page.
        assertTabs(open(running()), R.string.sport_locus, R.string.sport_detail, R.string.sport_circle_pace, R.string.sport_chart);
        assertTabs(open(record("ride-1", 9, withSamples(new SportDataEntity(), false))), R.string.sport_detail, R.string.sport_circle_pace, R.string.sport_chart);
        // Swimming gets a lap page where the land sports have the per-km page.
        assertTabs(open(swimming()), R.string.sport_detail, R.string.sport_lap, R.string.sport_chart);
        SportDetailActivity anaerobic = open(anaerobic());
        assertTabs(anaerobic, R.string.sport_detail, R.string.anaerobic_action, R.string.heart_rate);
        // The header shows START to the minute in the default time zone; START is in seconds,
        // hence the factor 1000 for Date.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(START * 1000)),
                ((TextView) anaerobic.findViewById(R.id.tvDateTime)).getText().toString());
        // The server keeps the raw data and the groups taken from it, for the list and another phone.
        SportEndpoints.Record gym = SportEndpoints.records(account).get(3);
        // Records sync in open order, so index 3 is the gym record: run, ride, swim, gym. Its six
        // sets have group indexes 0,0,0,1,1,1, which makes two groups.
        assertEquals(2, gym.groupCount);
        // The raw JSON sent up still holds all six sets, not only the groups.
        assertEquals(6, SportDataEntity.fromJson(gym.sourceData).getAnaerobics().size());
    }

    @Test
    public void aRecordTheServerKeepsWithoutRawDataShowsTheErrorAndCloses() {
        // Exists only on the server, with a mode but no raw data, so the list can show it while
        // the detail screen has nothing to load.
        SportEndpoints.Record record = new SportEndpoints.Record();
        record.uuid = "not-uploaded" + System.nanoTime();
        record.mode = 4;
        record.startTimeInSecond = START;
        SportEndpoints.addRecord(account, record);
        // fromRow is called without open, so no sync runs and this server-only record is the
        // list's only row.
        SportDetailActivity activity = fromRow(4).get();
        waitFor(activity::isFinishing);
        // The toast text is net_unused filled with 2004, checked once the activity has finished.
        assertEquals(app.getString(R.string.net_unused, 2004), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anaerobicRecordWithoutSetsStillOpens() {
        // Heart rates alone, no anaerobic sets; the screen must still build the three anaerobic
        // pages.
        SportDataEntity data = new SportDataEntity();
        data.setHeartRates(heartRates(600));
        SportDetailActivity activity = open(record("gym-empty", 12, data));
        assertTabs(activity, R.string.sport_detail, R.string.anaerobic_action, R.string.heart_rate);
    }

    @Test
    public void pagesDrawTheRecord() {
        SportDetailActivity run = open(running());
        // Page 0 of a running record is the track page.
        LocusFragment locus = (LocusFragment) page(run, 0);
        // After the event, the snapshot must match the map view's width and its image view must be
        // shown.
        com.yf.lib.event.EventBus.getInstance().post(new LocusSnapshotMapEvent(true));
        assertEquals(locus.getView().findViewById(R.id.locusView).getWidth(), locus.getSnapshot().getWidth());
        assertEquals(View.VISIBLE, locus.getView().findViewById(R.id.imgSnapshot).getVisibility());
        assertTrue(countOf(page(run, 3).getView(), ChartView.class) >= 4); // pace, altitude, cadence, heart rate
        // 4 km in 20 minutes with a minute's pause: 19 minutes of training, 1000 m every 5 minutes.
        String summary = texts(page(run, 1).getView());
        // Pace is training time over distance: 19 min / 4 km = 4.75 min, shown as 4'45". texts
        // puts each label right before its value, so each check ties a value to its label.
        assertTrue(summary, summary.contains("|Distance|4.00 km|") && summary.contains("|Training time|19:00|")
                && summary.contains("|Average pace|4'45\" /km|"));
        // The last per-km row, km 4, covers minutes 15 to 20 with no pause: 1000 m in 5 minutes.
        assertTrue(texts(page(run, 2).getView()).endsWith("|km 4|5'00\" /km"));
        // The chart data reaches each page through the fragment's arguments under
        // sportDetailViewEntity.
        long[] heartRateTimes = ((SportDetailData) locus.getArguments().getSerializable("sportDetailViewEntity")).getHeartRateChart().getxData();
        // heartRates(1500) gives 51 samples at t = 0..1500 s; only those up to START + 1200 stay,
        // 1200 / 30 + 1 = 41.
        assertEquals(41, heartRateTimes.length); // every 30 s up to the end, none after it
        assertEquals(START + 1200, heartRateTimes[40]);

        SportDetailActivity swim = open(swimming());
        View laps = page(swim, 1).getView();
        // Six laps built by swimming() give six rows.
        assertEquals(6, ((RecyclerView) laps.findViewById(R.id.rvLap)).getAdapter().getItemCount());
        // 480 equals six laps of 60 s plus 20 strokes each: 6 × (60 + 20).
        assertEquals("480", ((TextView) laps.findViewById(R.id.txtTotalSwolf)).getText().toString());
        // Strokes are 6 × 20 = 120.
        assertTrue(texts(page(swim, 0).getView()).contains("|Laps|6|Strokes|120"));
        assertEquals(1, countOf(page(swim, 2).getView(), ChartView.class));
    }

    @Test
    public void saveWritesThePictureToTheGallery() {
        // Granted up front so the save goes ahead without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SportDetailActivity activity = open(running());
        // Save is reached through the dialog the share icon opens.
        choose(activity, R.id.btnSaveImage);
        waitFor(() -> app.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        // The saved picture is named with digits only and must not be empty.
        File[] saved = FileUtils.getStorageDir(app, Environment.DIRECTORY_PICTURES).listFiles((dir, name) -> name.matches("\\d+\\.jpg"));
        assertTrue(saved.length > 0 && saved[0].length() > 0);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the second save must end in the network_is_invalid toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        choose(activity, R.id.btnSaveImage);
        idle(100);
        assertEquals(app.getString(R.string.network_is_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsTheWrittenPictureToWeChatOrTheChooser() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SportDetailActivity activity = open(swimming());
        // The package checked for below is not installed yet, so the timeline share goes through
        // the system chooser.
        choose(activity, R.id.btnShareTimeline);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent; the image it carries is a URI from the app's file
        // provider.
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.yf.smart.weloopx.fileprovider", image.getAuthority());
        // share_result.jpg in the pictures directory is the picture that was written for sharing.
        assertTrue(new File(FileUtils.getStorageDir(app, Environment.DIRECTORY_PICTURES), "share_result.jpg").length() > 0);

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Once this package is installed, the friend share names its image-share activity
        // directly.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        choose(activity, R.id.btnShareFriend);
        Intent friend = nextStarted();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", friend.getComponent().getClassName());
    }

    @Test
    public void heartRateMinimumIsTheLowestSample() {
        // Values are 100 + t % 80 for t in steps of 30, so the lowest is 100, at t = 0, 240, 480
        // and so on.
        SportDetailActivity run = open(running());
        assertEquals(100, ((SportDetailData) page(run, 0).getArguments().getSerializable("sportDetailViewEntity")).getHeartRateChart().getMin(), 0);
        SportDetailActivity gym = open(anaerobic());
        List<AnaerobicHeartRateGroupEntity> groups = ((SportDetailData) page(gym, 0).getArguments().getSerializable("sportDetailViewEntity")).getHeartRateGroups();
        assertEquals(2, groups.size());
        // Group 0 spans START..START + 290 and holds t = 0 and 240; group 1 spans START +
        // 300..START + 590 and holds t = 480. Both reach 100.
        assertEquals(100, groups.get(0).getMin(), 0);
        assertEquals(100, groups.get(1).getMin(), 0);
    }

    @Test
    public void lapPageShowsTheLapsItIsMadeWith() {
        // Built by hand with two empty laps, so the lap page is checked on its own without the
        // server.
        SportDetailData detail = new SportDetailData();
        detail.setActivityEntity(new ActivityEntity());
        List<LapSpeedEntity> laps = new ArrayList<>();
        laps.add(new LapSpeedEntity());
        laps.add(new LapSpeedEntity());
        detail.setSwimLapEntities(laps);
        // A plain host activity is enough to hold the fragment; commitNow attaches it
        // synchronously.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SwimLapFragment page = SwimLapFragment.newInstance(detail);
        host.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        idle(100);
        assertEquals(2, ((RecyclerView) page.getView().findViewById(R.id.rvLap)).getAdapter().getItemCount());
    }

    @Test
    public void deniedStoragePermissionStopsTheSave() {
        // Denied up front so the save has to ask for the permission.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SportDetailActivity activity = open(swimming());
        choose(activity, R.id.btnSaveImage);
        // The denial is handed straight to the activity as the permission result; afterwards no
        // dialog may be left showing.
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLaunchedShareToAFriendIsReportedAsDone() throws Exception {
        List<String> calls = new ArrayList<>();
        // Implements the view with a proxy that records each method name in call order and returns
        // null for every call.
        SportDetailView view = (SportDetailView) Proxy.newProxyInstance(SportDetailView.class.getClassLoader(),
                new Class<?>[]{SportDetailView.class}, (proxy, method, args) -> calls.add(method.getName()) ? null : null);
        File picture = new File(FileUtils.getStorageDir(app, Environment.DIRECTORY_PICTURES), "share_result.jpg");
        // One byte is written first so share_result.jpg exists when the presenter shares it.
        Files.write(picture.toPath(), new byte[]{1});
        new SportDetailPresenter(app, view, new ActivityEntity()).shareResultImage(false, "");
        // Exactly two calls, in this order: the progress is hidden, then success is reported.
        assertEquals("[hideProgress, onShareSuccess]", calls.toString());
    }

    // --- the records the watch keeps ---

    private int running() {
        // Samples with steps, plus the GPS track that gives running its track page.
        SportDataEntity data = withSamples(new SportDataEntity(), true);
        List<GpsItemEntity> track = new ArrayList<>();
        for (int i = 0; i <= 20; i++) {
            // 21 points, one a minute from START to START + 1200. Latitude rises 0.0018° a point,
            // longitude cycles through five values, and the last field rises from 10 to 30.
            track.add(new GpsItemEntity(START + i * 60, 22.54 + i * 0.0018, 113.93 + (i % 5) * 0.001, 10 + i));
        }
        data.setGpsItems(track);
        return record("run-1", 4, data);
    }

    private int swimming() {
        SportDataEntity data = new SportDataEntity();
        List<LapSpeedEntity> laps = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            LapSpeedEntity lap = new LapSpeedEntity();
            // Laps end 70 s apart, each 60 s long with 20 strokes.
            lap.setRecordUtcInSecond(START + i * 70);
            lap.setDurationInSecond(60);
            lap.setShakeCount(20);
            laps.add(lap);
        }
        data.setLaps(laps);
        // Paused from START + 200 to START + 260.
        data.setStatuses(pause(200, 260));
        return record("swim-1", 10, data);
    }

    private int anaerobic() {
        SportDataEntity data = new SportDataEntity();
        List<AnaerobicEntity> sets = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            AnaerobicEntity set = new AnaerobicEntity();
            // i / 3 puts sets 0–2 in group 0 and sets 3–5 in group 1.
            set.setGroupIndex(i / 3);
            set.setActionType(i < 3 ? 1 : 2);
            set.setStartTimeStampInSecond(START + i * 100);
            // Each set starts 100 s after the one before and lasts 90 s, so the six span START to
            // START + 590, inside the 600 s of heart rates.
            set.setEndTimeStampInSecond(START + i * 100 + 90);
            set.setRestTimeInSecond(30);
            set.setMaxHeartRate(150 + i);
            sets.add(set);
        }
        data.setAnaerobics(sets);
        data.setHeartRates(heartRates(600));
        return record("gym-1", 12, data);
    }

    /** 20 minutes at 200 m and 170 steps a minute, paused from minute 10 to 11. */
    private static SportDataEntity withSamples(SportDataEntity data, boolean steps) {
        List<SportSampleEntity> samples = new ArrayList<>();
        for (int i = 0; i <= 20; i++) {
            // Distance and steps are running totals: sample i, at minute i, has i × 200 m, so 4000
            // m at i = 20.
            samples.add(new SportSampleEntity(START + i * 60, i * 200, steps ? i * 170 : 0, 10 + i % 4));
        }
        data.setSamples(samples);
        data.setHeartRates(heartRates(1500)); // the watch kept measuring after the end
        data.setStatuses(pause(600, 660));
        return data;
    }

    private static List<HeartRateEntity> heartRates(int seconds) {
        List<HeartRateEntity> rates = new ArrayList<>();
        // Inclusive of seconds: 600 gives 21 samples, 1500 gives 51.
        for (int t = 0; t <= seconds; t += 30) {
            // t % 80 keeps the values between 100 and 170, back at 100 every 240 s.
            rates.add(new HeartRateEntity(START + t, 100 + t % 80));
        }
        return rates;
    }

    private static List<SportStatusEntity> pause(int from, int to) {
        List<SportStatusEntity> statuses = new ArrayList<>();
        // Running from START, paused at START + from, running again at START + to.
        statuses.add(new SportStatusEntity(START, SportStatusEntity.STATUS_RUNNING));
        statuses.add(new SportStatusEntity(START + from, SportStatusEntity.STATUS_PAUSE));
        statuses.add(new SportStatusEntity(START + to, SportStatusEntity.STATUS_RUNNING));
        return statuses;
    }

    /** Puts the record with its raw data on the watch; returns its mode. */
    private int record(String uuid, int mode, SportDataEntity data) {
        // Added to today's list on the watch with a fixed 20-minute span; swimming (10) and
        // anaerobic (12) get distance 0, the rest 4000 m.
        BtLink.getInstance().getDay(LocalDate.now().toString()).getSportRecords().add(new DailyData.SportRecord(
                uuid + System.nanoTime(), mode, START, START + 1200, mode == 10 || mode == 12 ? 0 : 4000, data));
        // Returning the mode lets a builder's result go straight into open.
        return mode;
    }

    private static long startOfDay() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        // Midnight today in the default time zone, in seconds; milliseconds are not cleared, but
        // the division drops them.
        return calendar.getTimeInMillis() / 1000;
    }

    // --- driving the screen ---

    /** Opens the mode's record list and taps its record, as the user does. */
    private ActivityController<SportDetailActivity> fromRow(int mode) {
        // W4Label.Mode picks which mode's records the list shows.
        Intent listIntent = new Intent(app, SportRecordActivity.class).putExtra("W4Label.Mode", mode);
        SportRecordActivity list = Robolectric.buildActivity(SportRecordActivity.class, listIntent).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rvContent);
        // At least two items: the month header and one record.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 2);
        // The holder is made and bound directly, so the tap does not depend on the list laying out
        // its rows.
        RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(1));
        rows.getAdapter().bindViewHolder(row, 1); // 0 is the month's header
        row.itemView.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(SportDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the intent the list started, as the real launch would be.
        return Robolectric.buildActivity(SportDetailActivity.class, intent).setup();
    }

    /** Pulls to sync on the goal tab until the server has each record of the watch, then opens the record. */
    private SportDetailActivity open(int mode) {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        }
        ((SwipeRefreshLayout.OnRefreshListener) main.getFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.contentPanel + ":0")).onRefresh();
        // Counted after onRefresh. Because signIn cleared both lists, the server is done syncing
        // once it holds as many records as the watch.
        int onWatch = BtLink.getInstance().getDay(LocalDate.now().toString()).getSportRecords().size();
        waitFor(() -> SportEndpoints.records(account).size() == onWatch);
        SportDetailActivity activity = fromRow(mode).get();
        // vContent turns visible only once the record's detail has loaded.
        waitFor(() -> activity.findViewById(R.id.vContent).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static void assertTabs(SportDetailActivity activity, int... titles) {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabLayout);
        // The count is checked first, so getTabAt in the loop stays in range.
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = (TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tvTitle);
            assertEquals(activity.getString(titles[i]), title.getText().toString());
        }
    }

    private static Fragment page(SportDetailActivity activity, int position) {
        // Pager fragments are found by the tag the pager adapter gives them, built from the pager
        // id and the position.
        return activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.contentPanel + ":" + position);
    }

    /** The texts of the view's text views, in order, each after a "|". */
    private static String texts(View view) {
        if (view instanceof TextView) {
            // A leaf text view yields its own text; any other leaf yields nothing.
            return "|" + ((TextView) view).getText();
        }
        StringBuilder texts = new StringBuilder();
        // The loop condition also checks for a ViewGroup, so a view that is not a group ends with
        // an empty string.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private static int countOf(View view, Class<?> type) {
        // Counts the view itself and every descendant of the type, depth first.
        int count = type.isInstance(view) ? 1 : 0;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                count += countOf(group.getChildAt(i), type);
            }
        }
        return count;
    }

    private static void choose(SportDetailActivity activity, int choice) {
        // Save and both shares sit in the dialog the share icon opens.
        activity.findViewById(R.id.imgShare).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
    }

    private Intent nextStarted() {
        // peek waits without consuming; get then takes the intent off the queue, so the next call
        // sees the next start.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 300 rounds of idle(100): about 30 s of main-looper time and 15 s of real sleep.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(100);
        }
        // Checked again so that a timeout fails the test instead of going on.
        assertTrue(condition.getAsBoolean());
    }

    private static void idle(long millis) {
        try {
            // A fixed 50 ms of real time, whatever millis is, lets threads off the main looper
            // make progress.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Then moves the main looper's clock ahead by millis, running whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
