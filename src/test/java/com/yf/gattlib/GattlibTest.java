/*
 * Checks gattlib through Robolectric. A fake launcher app is put on the white list by tapping its
 * row on the white-list screen, and the notification listener service is then expected to forward
 * only that app's posts and removals as sendNotification commands, which the BtLink singleton
 * records. Those commands are decoded byte by byte. A GattServer opened on the shadow Bluetooth
 * manager must write a message into its characteristic and call its registered listeners.
 * LocalBroadcaster is checked against the app's LocalBroadcastManager, and ServiceUtils against
 * the running services that the shadow ActivityManager reports.
 */
package com.yf.gattlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.yf.gattlib.ble.gatt.GattServerStatus;
import com.yf.gattlib.gatt.server.GattServer;
import com.yf.gattlib.gatt.server.GattServerConstants;
import com.yf.gattlib.notification.NLService;
import com.yf.gattlib.util.LocalBroadcaster;
import com.yf.gattlib.util.ServiceUtils;
import com.yf.lib.bluetooth.api.BtCommand;
import com.yf.lib.bluetooth.api.param.YfBtParamBytes;
import com.yf.lib.bluetooth.link.BtLink;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.device.module.whitelist.WhiteListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * App notifications to the watch, the phone-side GATT server, and the helpers MainActivity calls.
 */
@RunWith(RobolectricTestRunner.class)
public class GattlibTest {
    /**
     * The application comes from the manifest, so singletons that earlier tests touched may
     * already hold state.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a notification with id 7 on the "chat" channel. The id 7 is what the assertions
     * expect in the header of the bytes sent to the watch.
     */
    private StatusBarNotification notification(String pkg, String title, String text) {
        Notification notification = new Notification.Builder(app, "chat")
                .setContentTitle(title).setContentText(text).build();
        return new StatusBarNotification(pkg, pkg, 7, null, 0, 0, notification, Process.myUserHandle(), null, 0);
    }

    @Test
    public void notificationsOfWhiteListedAppsReachTheWatch() {
        // A launcher activity for the chat package, labelled Chat, is registered so the white-list
        // screen has an app to list beside its phone item.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.chat.app";
        chat.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, chat);
        WhiteListActivity screen = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_white_list);
        // Two rows are expected, the phone item and the chat app. The phone item is at position 0,
        // since the call tests tap that position to toggle it.
        assertEquals(2, list.getAdapter().getCount());
        // Tapping row 1 toggles the chat app onto the white list; without this no notification
        // would be forwarded.
        list.performItemClick(null, 1, 1);

        BtLink.getInstance().setPresent(true);
        // BtLink keeps every received command across tests, so only commands after this count are
        // checked.
        int seen = BtLink.getInstance().getReceived().size();
        NLService service = Robolectric.buildService(NLService.class).create().get();
        // The other package is not white-listed, so of these three calls only the chat post and
        // the chat removal add commands, giving seen + 2.
        service.onNotificationPosted(notification("com.other.app", "Other", "not white-listed"));
        service.onNotificationPosted(notification("com.chat.app", "Ann", "Lunch?"));
        service.onNotificationRemoved(notification("com.chat.app", "Ann", "Lunch?"));

        List<Object[]> received = BtLink.getInstance().getReceived();
        assertEquals(seen + 2, received.size());
        assertEquals(BtCommand.sendNotification, received.get(seen)[0]);
        byte[] posted = ((YfBtParamBytes) received.get(seen)[1]).getData();
        // The header is 1 for posted, 0 for type, then the id 7 as a big-endian 4-byte int, 6
        // bytes in all.
        assertArrayEquals(new byte[]{1, 0, 0, 0, 0, 7}, java.util.Arrays.copyOf(posted, 6));
        // After the header come the package, the title and the text in UTF-8, separated by NUL
        // characters.
        assertEquals("com.chat.app\0Ann\0Lunch?", new String(posted, 6, posted.length - 6, StandardCharsets.UTF_8));
        // A removal starts with state byte 0.
        assertEquals(0, ((YfBtParamBytes) received.get(seen + 1)[1]).getData()[0]);
    }

    @Test
    public void gattServerSendMessageSetsTheCharacteristicAndTellsItsListeners() {
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        // The empty callback is enough here; the status assertion expects the server to be running
        // as soon as it is constructed.
        GattServer server = new GattServer(app, manager.openGattServer(app, new BluetoothGattServerCallback() {
        }));
        assertEquals(GattServerStatus.started, server.getStatus());
        List<String> told = new ArrayList<>();
        server.register(GattServerConstants.Uuids.CHARACTERISTIC_UUID, () -> told.add("changed"));

        // sendMessage stores the UTF-8 bytes as the characteristic's value and calls the
        // registered listener exactly once.
        server.sendMessage("hello watch");
        assertArrayEquals("hello watch".getBytes(StandardCharsets.UTF_8), server.getService()
                .getCharacteristic(GattServerConstants.Uuids.CHARACTERISTIC_UUID).getValue());
        assertEquals(Collections.singletonList("changed"), told);
        // notifyListeners calls the same listener again without a new message, so two calls are
        // now recorded.
        server.notifyListeners();
        assertEquals(2, told.size());
    }

    @Test
    public void localBroadcasterDeliversUntilUnregisteredAndServiceUtilsFindsNLService() {
        List<String> heard = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        };
        String action = "test.action.LOCAL";
        // Registering through LocalBroadcaster but sending through LocalBroadcastManager checks
        // that both use the app's single local broadcast manager.
        LocalBroadcaster.getInstance().registerReceiver(receiver, new IntentFilter(action));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action));
        // LocalBroadcastManager delivers asynchronously on the main looper, so the looper is idled
        // before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcaster.getInstance().unregisterReceiver(receiver);
        // Sent after unregistering, this broadcast must not be heard, leaving only the first
        // action in the list.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(action), heard);

        // The shadow ActivityManager starts with no running services, so NLService is not found by
        // its class name.
        assertFalse(ServiceUtils.isServiceRunning(app, NLService.class.getName()));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, NLService.class);
        // Once the running-service list holds an entry whose component is NLService,
        // isServiceRunning matches it by class name.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        assertTrue(ServiceUtils.isServiceRunning(app, NLService.class.getName()));
    }
}
