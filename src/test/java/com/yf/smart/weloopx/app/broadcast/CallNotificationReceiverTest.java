/*
 * Sends phone-state broadcasts through the manifest's call receiver and decodes what reaches the
 * watch. The shadow TelephonyManager supplies the call state, and the broadcast carries only the
 * incoming number. tapPhoneItem toggles the phone row on the white-list screen. watchNotifications
 * turns the sendNotification commands recorded by BtLink after the seen index into readable
 * strings and moves the index forward. The firewall case also marks a number as harassing on the
 * stub server, turns the firewall on, and waits for the tagged notification and the uploaded call
 * record.
 */
package com.yf.smart.weloopx.app.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.yf.lib.bluetooth.api.BtCommand;
import com.yf.lib.bluetooth.api.param.YfBtParamBytes;
import com.yf.lib.bluetooth.link.BtLink;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.module.device.module.firewall.FirewallManager;
import com.yf.smart.weloopx.module.device.module.firewall.activity.IncomingCallActivity;
import com.yf.smart.weloopx.module.device.module.whitelist.WhiteListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.FirewallEndpoints;
import stubserver.ServerState;
import stubserver.VendorServer;

/**
 * Calls reach the watch through the manifest's call receiver: white list, firewall and missed calls.
 */
@RunWith(RobolectricTestRunner.class)
public class CallNotificationReceiverTest {
    private Application app;
    /**
     * Index into BtLink's received list; commands before it have already been read or belong to
     * earlier tests.
     */
    private int seen;

    @Before
    public void setUp() {
        VendorServer.start();
        app = RuntimeEnvironment.getApplication();
        // The phone-state permission is granted before any call broadcast is sent.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        BtLink.getInstance().setPresent(true);
        seen = BtLink.getInstance().getReceived().size();
    }

    /** The white-list screen's phone-call item is tapped (on when it was off, off when on). */
    private void tapPhoneItem() {
        WhiteListActivity activity = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_white_list);
        // Row 0 is the phone-call item, so each tap switches it between on and off.
        list.performItemClick(null, 0, 0);
    }

    private void phoneState(int state, String number) {
        // The broadcast carries no state extra, so the receiver learns the state only from the
        // shadow TelephonyManager set here.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setCallState(state);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // The broadcast is delivered on the main looper, so the receiver runs only when it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the watch received since the last call: "posted|removed type text" for each notification. */
    private List<String> watchNotifications() {
        List<String> notifications = new ArrayList<>();
        List<Object[]> received = BtLink.getInstance().getReceived();
        for (Object[] command : received.subList(seen, received.size())) {
            if (command[0] == BtCommand.sendNotification) {
                ByteBuffer data = ByteBuffer.wrap(((YfBtParamBytes) command[1]).getData());
                // After the state byte, the type byte and the 4-byte int, the position is 6, and
                // the rest of the array is the text.
                String state = data.get() == 1 ? "posted" : "removed";
                byte type = data.get();
                data.getInt();
                // NUL separators are shown as '|'. For example, the package, the number and
                // "number\nIncoming call" read com.android.phone|13800000001|13800000001\nIncoming
                // call.
                notifications.add(state + " " + type + " "
                        + new String(data.array(), 6, data.remaining(), StandardCharsets.UTF_8).replace('\0', '|'));
            }
        }
        // Moving seen forward makes each call return only what arrived since the previous one.
        seen = received.size();
        return notifications;
    }

    @Test
    public void ringingAnsweredAndMissedCallsReachTheWatchWhileThePhoneItemIsWhiteListed() {
        tapPhoneItem();
        // An IDLE state with a number first gives the receiver a known starting state, and
        // whatever it sends is read and discarded.
        phoneState(TelephonyManager.CALL_STATE_IDLE, "13800000000");
        watchNotifications();
        phoneState(TelephonyManager.CALL_STATE_RINGING, "13800000001");
        // A ringing call is posted with type 1.
        assertEquals("[posted 1 com.android.phone|13800000001|13800000001\nIncoming call]", watchNotifications().toString());
        phoneState(TelephonyManager.CALL_STATE_OFFHOOK, "13800000001");
        // Going off-hook removes the ringing notification, carrying the same text.
        assertEquals("[removed 1 com.android.phone|13800000001|13800000001\nIncoming call]", watchNotifications().toString());
        // Ending the answered call takes it off the watch once more.
        phoneState(TelephonyManager.CALL_STATE_IDLE, "13800000001");
        assertEquals(1, watchNotifications().size());

        phoneState(TelephonyManager.CALL_STATE_RINGING, "13800000002");
        phoneState(TelephonyManager.CALL_STATE_IDLE, "13800000002");
        List<String> missed = watchNotifications();
        assertEquals(2, missed.size());
        // Ringing followed straight by idle, with no off-hook, is a missed call: the second send
        // is posted with type 2.
        assertEquals("posted 2 com.android.phone|13800000002|13800000002\nMissed call", missed.get(1));

        // Off the white list, the receiver sends nothing.
        tapPhoneItem();
        phoneState(TelephonyManager.CALL_STATE_RINGING, "13800000003");
        phoneState(TelephonyManager.CALL_STATE_IDLE, "13800000003");
        assertEquals(0, watchNotifications().size());
    }

    @Test
    public void firewallMarksAHarassingCallReportsItsMissedCallAndUploadsTheRecord() throws Exception {
        // Signing in with this account's token sends the firewall lookup and the record upload on
        // its behalf.
        ServerState.Account account = ServerState.register("13900000012", "pwd", "2026-01-01");
        UserDataModel.getInstance().setAccessToken(ServerState.issueToken(account));
        FirewallEndpoints.markHarassing("4008001234", "Advertising");
        // Marking the number twice makes the count shown on the watch 2.
        FirewallEndpoints.markHarassing("4008001234", "Advertising");
        tapPhoneItem();
        phoneState(TelephonyManager.CALL_STATE_IDLE, "13800000000");
        watchNotifications();
        IncomingCallActivity screen = Robolectric.buildActivity(IncomingCallActivity.class).setup().get();
        // Clicking the checkbox turns the firewall on; isSupported is then expected to be true.
        screen.findViewById(R.id.cb_firewall).performClick();
        assertTrue(FirewallManager.getInstance().isSupported());

        phoneState(TelephonyManager.CALL_STATE_RINGING, "4008001234");
        List<String> posted = new ArrayList<>();
        // The lookup answer arrives off the main thread, so this polls up to 100 × 50 ms = 5 s,
        // idling the looper each time.
        for (int i = 0; i < 100 && posted.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            posted = watchNotifications();
        }
        assertEquals("[posted 1 com.android.phone|4008001234|4008001234\nIncoming call\nMarked as harassing by 2 users]",
                posted.toString());
        phoneState(TelephonyManager.CALL_STATE_IDLE, "4008001234");
        // The missed-call notification does not carry the harassing line.
        assertEquals("[posted 2 com.android.phone|4008001234|4008001234\nMissed call]", watchNotifications().toString());

        FirewallManager.getInstance().runCheckIncomingCallRecords();
        List<Map<String, Object>> records = FirewallEndpoints.records(account);
        // Waits up to 100 × 50 ms for the upload started just above to appear in the server's
        // records.
        for (int i = 0; i < 100 && records.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, records.size());
        assertEquals("4008001234", records.get(0).get("number"));
        // The uploaded record keeps the number and the tag it was marked with.
        assertEquals("Advertising", records.get(0).get("tag"));
    }
}
