/*
 * Checks the sport tab of the main screen and the per-sport record list against the stub server.
 * setUp starts the server with the sport endpoints, empties the banner list and logs in a fresh
 * account. Helpers put records and banners on the server before a screen opens. Tests then pump
 * the main looper with await() until an adapter reaches an expected count, and read rows by
 * binding a fresh view holder at a position rather than by finding laid-out children. Some tests
 * swap an endpoint for a failing one through server.on to check error toasts, error rows and the
 * refresh spinner.
 */
package com.yf.smart.weloopx.module.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.yf.lib.event.EventBus;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.event.SyncDataSuccessEvent;
import com.yf.smart.weloopx.module.sport.activity.SportDetailActivity;
import com.yf.smart.weloopx.module.sport.activity.SportRecordActivity;
import com.yf.smart.weloopx.module.base.widget.convenientbanner.ConvenientBanner;
import com.timetop.shark.SharkBrowser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubserver.ServerState;
import stubserver.SportEndpoints;
import stubserver.VendorServer;

/** The sport tab (second tab of the main screen) and the record list, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SportTabTest {
    private VendorServer server;
    private ServerState.Account account;

    @Before
    public void setUp() {
        server = VendorServer.start();
        SportEndpoints.register(server);
        // Banners are added without any account, so the list is emptied for each test to start
        // from none.
        SportEndpoints.clearBanners();
        // The hash remainder lies strictly between -100000000 and 100000000, so its absolute value
        // fits in eight digits and %08d pads it. A hash of -123 gives 13900000123.
        String mobile = String.format("139%08d", Math.abs(UUID.randomUUID().hashCode() % 100000000));
        account = ServerState.register(mobile, "secret", LocalDate.now().toString());
        UserDataModel.getInstance().setToken(mobile);
        UserDataModel.getInstance().setAccessToken(ServerState.issueToken(account));
        UserDataModel.getInstance().setNickname("Runner");
        // One looper step lets anything posted by the model setters run before a test begins.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Pumps the main looper in 20 ms steps and yields to background threads between steps, for up
     * to 10 s, then fails with "timed out" if the condition still does not hold.
     */
    private static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.yield();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A record of the mode that started the given months back (day 2, at the hour), lasting 30 min. */
    private void record(int mode, int monthsBack, int hour, int meters) {
        // Starts from now, so the minutes and seconds keep their current values while the month,
        // day and hour are set.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -monthsBack);
        // Setting the day after the month shift keeps the record inside the target month, and day
        // 2 exists in every month.
        start.set(Calendar.DAY_OF_MONTH, 2);
        start.set(Calendar.HOUR_OF_DAY, hour);
        SportEndpoints.Record record = new SportEndpoints.Record();
        // The id encodes mode, months back and hour. For example, r4-0-9 is the running record at
        // 9 this month, which the list test looks for.
        record.uuid = "r" + mode + "-" + monthsBack + "-" + hour;
        record.mode = mode;
        record.startTimeInSecond = start.getTimeInMillis() / 1000;
        record.durationInSecond = 1800;
        record.endTimeInSecond = record.startTimeInSecond + 1800;
        record.distanceInMeter = meters;
        SportEndpoints.addRecord(account, record);
    }

    /**
     * All banners go into group 5. A tap on a banner with an empty thirdurl opens its url in the
     * app's browser; a non-empty thirdurl is opened as a view intent.
     */
    private void banner(String id, String url, String thirdurl) {
        SportEndpoints.Banner banner = new SportEndpoints.Banner();
        banner.groupid = "5";
        banner.id = id;
        banner.url = url;
        banner.thirdurl = thirdurl;
        SportEndpoints.addBanner(banner);
    }

    /** The main screen, moved to its second tab; returns the sport tab's view. */
    private View openSportTab(MainActivity[] main) {
        // The one-element array hands the created activity back to the caller, while the method
        // returns the tab view.
        main[0] = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        ((ViewPager) main[0].findViewById(R.id.contentPanel)).setCurrentItem(1);
        idle();
        // FragmentPagerAdapter tags its pages android:switcher:<container id>:<position>, so this
        // finds the page at position 1 in the framework fragment manager.
        return main[0].getFragmentManager().findFragmentByTag("android:switcher:" + R.id.contentPanel + ":1").getView();
    }

    /** The text of a view in row position, drawn as the list would draw it. */
    private static String text(RecyclerView list, int position, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binding a fresh holder reads any position, even one that was never laid out on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static void tap(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        // The fresh holder is bound first, so its row view carries that position's data before the
        // click.
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    @Test
    public void theSportTabShowsBannersAndACardPerSportAndReloads() {
        banner("1", "http://www.vendor.example/a", "");
        banner("2", "http://www.vendor.example/b", "");
        // Running as mode 4 with 5000 m this month, running as mode 8 with 3000 m last month, and
        // mode 10 with 1000 m.
        record(4, 0, 8, 5000);
        record(8, 1, 8, 3000);
        record(10, 0, 9, 1000);
        View tab = openSportTab(new MainActivity[1]);
        RecyclerView cards = (RecyclerView) tab.findViewById(R.id.vgSportStatistic);
        // Running (4 and 8), swimming and anaerobic; riding has no records and is left out.
        await(() -> cards.getAdapter().getItemCount() == 3);
        assertEquals("Running", text(cards, 0, R.id.tvSportTitle));
        assertEquals("2", text(cards, 0, R.id.tvCount));
        // Running totals: 5000 + 3000 m gives 8.00 km, and two records of 1800 s give 1:00:00. The
        // pace is 3600 s over 8 km, which is 450 s per km, shown as 7'30".
        assertEquals("8.00", text(cards, 0, R.id.tvDistance));
        assertEquals("1:00:00", text(cards, 0, R.id.tvTime));
        assertEquals("7'30\"", text(cards, 0, R.id.tvPace));
        assertEquals("Swimming", text(cards, 1, R.id.tvSportTitle));
        assertEquals("Anaerobic training", text(cards, 2, R.id.tvSportTitle));
        ConvenientBanner banner = (ConvenientBanner) tab.findViewById(R.id.cbBanner);
        // The pager inside the banner has one page for each banner added above.
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());

        // A sync brings a ride: the riding card appears.
        record(9, 0, 10, 20000);
        // The sync event makes the tab reload, and the riding card lands at position 1, after
        // running.
        EventBus.getInstance().post(new SyncDataSuccessEvent());
        await(() -> cards.getAdapter().getItemCount() == 4);
        assertEquals("Riding", text(cards, 1, R.id.tvSportTitle));

        // A pull reloads; a failing server shows its message and stops the spinner.
        server.on("count!getUserCareerDate.do", request -> VendorServer.fail(7, "Statistics are being rebuilt"));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) tab.findViewById(R.id.swipeRefresh);
        // onRefresh is called directly below rather than through a pull, so the spinner is set by
        // hand to check that a failure stops it.
        swipe.setRefreshing(true);
        Activity main = (Activity) tab.getContext();
        ((SwipeRefreshLayout.OnRefreshListener) main.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.contentPanel + ":1")).onRefresh();
        // The failing request's message comes back as a toast.
        await(() -> "Statistics are being rebuilt".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!swipe.isRefreshing());
    }

    @Test
    public void aBannerTapOpensItsThirdUrlOrTheAppsBrowser() {
        banner("1", "http://www.vendor.example/a", "http://www.vendor.example/third");
        banner("2", "http://www.vendor.example/b", "");
        MainActivity[] main = new MainActivity[1];
        ConvenientBanner banner = (ConvenientBanner) openSportTab(main).findViewById(R.id.cbBanner);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // Waits until both pages exist as pager children, so each of them can be clicked.
        await(() -> pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2);

        pager.getChildAt(0).performClick();
        // The first banner has a thirdurl, so its tap starts a view intent for that address.
        Intent third = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, third.getAction());
        assertEquals("http://www.vendor.example/third", third.getDataString());

        pager.setCurrentItem(1);
        // After moving to page 1, child 1 is the second banner, which has no thirdurl.
        pager.getChildAt(1).performClick();
        Intent browser = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(SharkBrowser.class.getName(), browser.getComponent().getClassName());
        SharkBrowser page = Robolectric.buildActivity(SharkBrowser.class, browser).setup().get();
        // The browser's web view is the first child of the content root, and its last loaded URL
        // must be the banner's url.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://www.vendor.example/b", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Formats the month that lies monthsBack ago as yyyy-MM, the form of a month header's title.
     */
    private static String month(int monthsBack) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -monthsBack);
        return new SimpleDateFormat("yyyy-MM").format(calendar.getTime());
    }

    private static SportRecordActivity openList(Intent intent) {
        return Robolectric.buildActivity(SportRecordActivity.class, intent).setup().get();
    }

    @Test
    public void aCardOpensItsRecordListByMonthsThatPagesBackAndOpensARecord() {
        // All running records: ten this month (1000 to 1009 m), eight last month and four two
        // months back.
        for (int hour = 0; hour < 10; hour++) {
            record(4, 0, hour, 1000 + hour);
        }
        for (int hour = 0; hour < 8; hour++) {
            record(4, 1, hour, 2000);
        }
        for (int hour = 0; hour < 4; hour++) {
            record(4, 2, hour, 3000);
        }
        MainActivity[] main = new MainActivity[1];
        RecyclerView cards = (RecyclerView) openSportTab(main).findViewById(R.id.vgSportStatistic);
        // Running and anaerobic (no records, kept); riding and swimming without records are left out.
        await(() -> cards.getAdapter().getItemCount() == 2);
        // Card 0 is running, so tapping it starts the record list with mode 4 in W4Label.Mode.
        tap(cards, 0);
        Intent intent = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(4, intent.getIntExtra("W4Label.Mode", 0));
        SportRecordActivity list = openList(intent);
        assertEquals("Running", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rvContent);
        // Two months reach 15 records: header + 10, header + 8, and the footer.
        await(() -> rows.getAdapter().getItemCount() == 21);
        // Rows 0 and 11 are month headers, rows 1 to 10 and 12 to 19 are records, and row 20 is
        // the footer.
        assertEquals(month(0), text(rows, 0, R.id.tvSportTitle));
        assertEquals("10", text(rows, 0, R.id.tvCount));
        // Records are listed newest first, so row 1 is the record at 9 o'clock with 1009 m, shown
        // rounded as 1.01 km.
        assertEquals("1.01 km", text(rows, 1, R.id.tvDistance));
        assertEquals(month(1), text(rows, 11, R.id.tvSportTitle));
        assertEquals("Loading more records…", text(rows, 20, R.id.tvFooter));

        // Scrolled to the end: the third month, then an empty month ends the list.
        rows.smoothScrollToPosition(20);
        // Reaching the footer loads the next month: a header and four records add five rows,
        // making 26, and the footer moves to row 25.
        await(() -> rows.getAdapter().getItemCount() == 26);
        assertEquals(month(2), text(rows, 20, R.id.tvSportTitle));
        // The month after that has no records, so the footer changes to say the list has ended.
        await(() -> "No more records".equals(text(rows, 25, R.id.tvFooter)));

        // The newest record opens its detail; back closes the list.
        tap(rows, 1);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(SportDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the record as the serializable "data" extra.
        ActivityEntity newest = (ActivityEntity) detail.getSerializableExtra("data");
        assertEquals("r4-0-9", newest.getUuid());
        // The left title button finishes the list.
        list.findViewById(R.id.btnLeft).performClick();
        assertTrue(list.isFinishing());
    }

    private Intent listIntent(int mode) {
        return new Intent(RuntimeEnvironment.getApplication(), SportRecordActivity.class).putExtra("W4Label.Mode", mode);
    }

    @Test
    public void aReopenedListComesFromTheCacheAPullAsksAgainAndAnEmptyListShowsItsTip() {
        // Two records this month give a header, two record rows and a footer, which makes four
        // rows.
        record(4, 0, 7, 2000);
        record(4, 0, 8, 2000);
        RecyclerView first = (RecyclerView) openList(listIntent(4)).findViewById(R.id.rvContent);
        await(() -> first.getAdapter().getItemCount() == 4);
        // Clearing the account's records on the server leaves only what the app cached from the
        // first list.
        SportEndpoints.records(account).clear();

        SportRecordActivity list = openList(listIntent(4));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rvContent);
        // A second list for the same mode still shows both records, so it was filled from the
        // cache and not from the emptied server.
        await(() -> rows.getAdapter().getItemCount() == 4);
        assertEquals("2", text(rows, 0, R.id.tvCount));

        ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        // A pull asks the server again, gets no records and empties the list, which then shows the
        // no-data tip for running.
        await(() -> rows.getAdapter().getItemCount() == 0);
        TextView tip = (TextView) list.findViewById(R.id.tvNoDataTip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("No running records yet", tip.getText().toString());
    }

    @Test
    public void aFailedLoadShowsItsErrorRowAndAnOfflinePullOnlyTellsSo() {
        // Record loading now fails with code 5 and this message, for every mode.
        server.on("count!getLabelsByMode.do", request -> VendorServer.fail(5, "Records are being moved"));
        SportRecordActivity list = openList(listIntent(10));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rvContent);
        // A failed first load leaves a single row, the footer, which carries the server's message.
        await(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("Records are being moved", text(rows, 0, R.id.tvFooter));

        ConnectivityManager network = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the pull stops before sending any request. It only toasts and
        // leaves the spinner off, so the checks below need no waiting.
        shadowOf(network).setActiveNetworkInfo(null);
        ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        assertEquals("The network is unavailable, please check it", ShadowToast.getTextOfLatestToast());
        assertTrue(!((SwipeRefreshLayout) list.findViewById(R.id.swipeRefresh)).isRefreshing());
    }
}
