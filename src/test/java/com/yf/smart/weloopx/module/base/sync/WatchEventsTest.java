/*
 * Checks that event 0x06 from the watch makes HostService sync today's steps to VendorServer only
 * while the auto-sync preference is on, and not at all once the service is destroyed. An account
 * and issued token let the sync requests through, and the watch reports 4321 steps for today. The
 * event is then raised three times: with the preference off, with it on, and after destroy.
 */
package com.yf.smart.weloopx.module.base.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yf.gattlib.core.DeviceManager;
import com.yf.lib.bluetooth.link.BtLink;
import com.yf.lib.util.TimeUtils;
import com.yf.smart.weloopx.core.model.CameraSettings;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.module.base.service.HostService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubserver.ServerState;
import stubserver.SyncEndpoints;
import stubserver.VendorServer;

/**
 * The watch's "battery" events reach the app's background service; the auto-sync request (0x06)
 * syncs today when the auto-sync setting is on.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchEventsTest {

    @Test
    public void autoSyncRequestSyncsTodayWhenOn() throws Exception {
        VendorServer.start();
        ServerState.Account account = ServerState.register("13900000082", "pwd", "2026-01-01");
        UserDataModel.getInstance().setAccessToken(ServerState.issueToken(account));
        String today = TimeUtils.formatNow(TimeUtils.DATE_FORMAT);
        BtLink watch = BtLink.getInstance();
        watch.setPresent(true);
        watch.getDay(today).setStepCount(4321);
        ServiceController<HostService> host = Robolectric.buildService(HostService.class).create();

        DeviceManager.getInstance().getPreferences().put("KEY_AUTO_SYNC_SWITCH", false);
        int asked = watch.getReceived().size();
        watch.raise("battery", (Object) new byte[]{0, 0x06});
        shadowOf(Looper.getMainLooper()).idle();
        // With the switch off, nothing at all is asked of the watch: the received list keeps its
        // size.
        assertEquals(asked, watch.getReceived().size());

        DeviceManager.getInstance().getPreferences().put("KEY_AUTO_SYNC_SWITCH", true);
        watch.raise("battery", (Object) new byte[]{0, 0x06});
        // Polls up to 500 rounds of 10 ms, about 5 s, idling the looper each round, until the
        // server holds a record for today.
        for (int i = 0; i < 500 && SyncEndpoints.days(account).get(today) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The same 4321 steps land in the local store and on the server.
        assertEquals(4321, CameraSettings.getInstance().getDailyGain(today).getStepCount());
        assertEquals(4321, SyncEndpoints.days(account).get(today).stepCount);

        host.destroy();
        // After destroy, the watch's new count of 5000 is not picked up, so the local value stays
        // 4321.
        watch.getDay(today).setStepCount(5000);
        watch.raise("battery", (Object) new byte[]{0, 0x06});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4321, CameraSettings.getInstance().getDailyGain(today).getStepCount());
    }
}
