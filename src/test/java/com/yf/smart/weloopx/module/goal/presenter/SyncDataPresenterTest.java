/*
 * Tests SyncDataPresenter with a fake SyncDataView whose callbacks are written into a list as
 * short strings, in the order they arrive. The test also subscribes itself to the EventBus to
 * collect SyncDataSuccessEvent posts. A sync pulls a day from BtLink and is checked in
 * CameraSettings, SyncEndpoints and SportEndpoints. awaitResult drives the main looper and sleeps
 * until a "result" entry appears, because uploads finish on other threads.
 */
package com.yf.smart.weloopx.module.goal.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Subscribe;
import com.yf.lib.bluetooth.api.BtCommand;
import com.yf.lib.bluetooth.link.BtLink;
import com.yf.lib.bluetooth.protocol.data.DailyData;
import com.yf.lib.event.EventBus;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.util.TimeUtils;
import com.yf.smart.weloopx.core.model.CameraSettings;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.event.SyncDataSuccessEvent;
import com.yf.smart.weloopx.module.base.sync.SyncTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.ServerState;
import stubserver.SportEndpoints;
import stubserver.SyncEndpoints;
import stubserver.VendorServer;

/**
 * The goal tab's sync presenter against the stand-in watch and the stub server: a day pulled from
 * the watch ends in the daily store and on the server; no watch gives its error; the auto sync
 * follows the last-sync time.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncDataPresenterTest {
    /**
     * View callbacks as "result <code>", "progress <n>", "auto" or "requested"; tests assert both
     * presence and order.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Events delivered to onSynced; a successful sync is expected to post exactly one.
     */
    private final List<Object> events = new ArrayList<>();
    private ServerState.Account account;
    private SyncDataPresenter presenter;

    /**
     * Records only the error code and progress; resultType is ignored by every assertion here.
     */
    private final SyncDataView view = new SyncDataView() {
        @Override
        public void onSyncResult(int resultType, int errorCode) {
            calls.add("result " + errorCode);
        }

        @Override
        public void onSyncProgress(int resultType, int progress) {
            calls.add("progress " + progress);
        }

        @Override
        public void onAutoSyncStart() {
            calls.add("auto");
        }

        @Override
        public void onSyncRequested() {
            calls.add("requested");
        }
    };

    /**
     * Otto calls this only while the test is registered, which setUp does before the presenter
     * exists and tearDown undoes.
     */
    @Subscribe
    public void onSynced(SyncDataSuccessEvent event) {
        events.add(event);
    }

    /**
     * The account gets a fresh access token so uploads during the sync are accepted for it.
     */
    @Before
    public void setUp() {
        VendorServer.start();
        account = ServerState.register("13900000081", "pwd", "2026-01-01");
        UserDataModel.getInstance().setAccessToken(ServerState.issueToken(account));
        EventBus.getInstance().register(this);
        // Built last, after the token and bus registration, so nothing it does on creation is
        // missed.
        presenter = new SyncDataPresenter(view);
    }

    @After
    public void tearDown() {
        // Released before unregistering so the presenter stops reporting to a view whose test has
        // ended.
        presenter.release();
        EventBus.getInstance().unregister(this);
    }

    /** Runs the main looper until the sync has reported its result (uploads run on xUtils threads). */
    private String awaitResult() throws InterruptedException {
        // Up to 500 passes of idle and a 10 ms sleep, about five seconds. Each pass rescans the
        // whole list and returns the first result entry found.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String call : calls) {
                if (call.startsWith("result")) {
                    return call;
                }
            }
            Thread.sleep(10);
        }
        // The message carries every recorded call, so a timeout shows how far the sync got.
        throw new AssertionError("no result: " + calls);
    }

    @Test
    public void syncStoresTheWatchDayAndUploadsIt() throws Exception {
        // Marks the watch present, then puts today's figures, one heart-rate sample and one sport
        // record on its 2026-03-02 day before the sync reads them.
        BtLink watch = BtLink.getInstance();
        watch.setPresent(true);
        DailyData day = watch.getDay("2026-03-02");
        day.setStepCount(6400);
        day.setGoal(8000);
        day.getHeartRates().add(new DailyData.HeartRate(1772416800L, 72));
        day.getSportRecords().add(new DailyData.SportRecord("ride-1", 9, 1772420400L, 1772424000L, 15200, new SportDataEntity()));

        presenter.startSync("2026-03-02");
        // ERROR_NONE means the whole chain finished: watch read, local store and uploads.
        assertEquals("result " + SyncTask.ERROR_NONE, awaitResult());

        assertTrue(calls.contains("progress 100"));
        // The last command the watch received must be the daily-data request for the day.
        Object[] asked = watch.getReceived().get(watch.getReceived().size() - 1);
        assertEquals(BtCommand.getDailyData, asked[0]);
        DailyGainEntity gain = CameraSettings.getInstance().getDailyGain("2026-03-02");
        assertEquals(6400, gain.getStepCount());
        assertEquals(8000, gain.getGoal());
        // The stored heart rate is read back through getTimes, which here holds the sample's 72.
        assertEquals(72, CameraSettings.getInstance().getHeartRates("2026-03-02").get(0).getTimes());
        assertEquals(6400, SyncEndpoints.days(account).get("2026-03-02").stepCount);
        // The sport record was uploaded with its distance, 15200 m.
        assertEquals(15200, SportEndpoints.records(account).get(0).distanceInMeter);
        // One sync posts one success event.
        assertEquals(1, events.size());

        // Synced just now: the auto sync waits; a day synced again replaces its record.
        presenter.checkAutoSync(120);
        // A sync has just finished, so checkAutoSync returns without calling onAutoSyncStart.
        assertFalse(calls.contains("auto"));
        calls.clear();
        // calls is cleared first so awaitResult waits for this sync's result and not the earlier
        // one.
        presenter.startSync("2026-03-02");
        awaitResult();
        assertEquals(1, SportEndpoints.records(account).size());
    }

    @Test
    public void noWatchEndsWithNotConnectedAndAsksForSync() throws Exception {
        // A present-to-absent change is what makes the presenter report; setting absent alone from
        // the default would not show a change.
        BtLink.getInstance().setPresent(true);
        BtLink.getInstance().setPresent(false);
        // Losing the watch makes the presenter call onSyncRequested before any sync is started.
        assertEquals("requested", calls.get(0));

        presenter.startSync(TimeUtils.formatNow(TimeUtils.DATE_FORMAT));
        // With no watch the sync fails with ERROR_NOT_CONNECTED and posts no success event.
        assertEquals("result " + SyncTask.ERROR_NOT_CONNECTED, awaitResult());
        assertTrue(events.isEmpty());
    }

    @Test
    public void autoSyncRunsWhenNeverSynced() throws Exception {
        // Zero means never synced, so checkAutoSync must start a sync.
        UserDataModel.getInstance().setLastSyncTime(0);
        BtLink.getInstance().setPresent(true);
        // Today's watch day gets 321 steps, so the auto sync's write to the store can be checked.
        BtLink.getInstance().getDay(TimeUtils.formatNow(TimeUtils.DATE_FORMAT)).setStepCount(321);

        presenter.checkAutoSync(120);
        // onAutoSyncStart comes before any progress or result from the sync it starts.
        assertEquals("auto", calls.get(0));
        assertEquals("result " + SyncTask.ERROR_NONE, awaitResult());
        assertEquals(321, CameraSettings.getInstance().getDailyGain(TimeUtils.formatNow(TimeUtils.DATE_FORMAT)).getStepCount());
    }
}
