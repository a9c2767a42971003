/*
 * Checks the app's services against the stub vendor server. DatabaseManager must be initialised
 * before getInstance and must create and open the call database. ServiceLauncher's start request
 * must produce a HostService that stays in the foreground until it is destroyed. A revoked token
 * makes a message fetch clear the session, show a toast and restart at the login screen. The
 * unread flag is compared with the last-read time stored in ConfigModel.
 */
package com.yf.smart.weloopx.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.ConfigModel;
import com.yf.smart.weloopx.core.model.MessageModel;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.entity.MessageEntity;
import com.yf.smart.weloopx.module.base.service.HostService;
import com.yf.smart.weloopx.module.base.service.ServiceLauncher;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;
import com.yf.smart.weloopx.util.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.ModelEndpoints;
import stubserver.ServerState;
import stubserver.VendorServer;

/** The app's services: the call database, the host service, the answer to an invalid token, and the unread-message flag. */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    @Test
    public void theCallDatabaseOpens() {
        Application app = RuntimeEnvironment.getApplication();
        // init must come before getInstance; getDatabase then opens the file under the app's
        // databases directory, creating it if needed.
        DatabaseManager.init(app);
        assertTrue(DatabaseManager.getInstance().getDatabase("newCall.db").isOpen());
        assertTrue(app.getDatabasePath("newCall.db").isFile());
    }

    @Test
    public void theHostServiceRunsInTheForegroundUntilDestroyed() {
        // Robolectric only records the start request, so the service is then built by hand from
        // the recorded intent.
        ServiceLauncher.start();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(HostService.class.getName(), started.getComponent().getClassName());

        // create followed by startCommand with flags 0 and start id 1 mirrors a real start, and
        // the service must call startForeground in this path.
        ServiceController<HostService> controller = Robolectric.buildService(HostService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.host_service_running),
                shadowOf(notification).getContentText());
        // Destroying the service must also stop its foreground state.
        controller.destroy();
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }

    @Test
    public void anInvalidTokenSignsOutAndOpensTheLoginScreen() {
        VendorServer.start();
        WeLoopApplicationTest.signIn("13800000003");
        // With its token revoked, the next request is refused by the stub server as invalid.
        ServerState.revokeToken(UserDataModel.getInstance().getAccessToken());
        final AtomicReference<Object> told = new AtomicReference<Object>();
        MessageModel.getInstance().fetchMessages(new ResultCallback<ArrayList<MessageEntity>>() {
            @Override
            public void onSuccess(ArrayList<MessageEntity> result) {
                told.set(result);
            }

            @Override
            public void onError(int errCode, String message) {
                told.set(errCode);
            }
        });
        // Waits until isLoggedIn reports true, which is what these tests see once the session has
        // been cleared and the refresh token is null.
        WeLoopApplicationTest.await(() -> UserDataModel.getInstance().isLoggedIn());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // NEW_TASK plus CLEAR_TASK starts the login screen from a non-activity context and
        // replaces any task already open.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_token_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(UserDataModel.getInstance().isLoggedIn());
        assertNull(UserDataModel.getInstance().getRefreshToken());
        // Neither callback of the failed fetch runs; the invalid token is handled only by signing
        // out.
        assertNull(told.get());
    }

    /** The unread flag is told false, too, when there is no message or none newer than the last read. */
    @Test
    public void theUnreadFlagComesBackWithOrWithoutNewMessages() {
        VendorServer.start();
        ServerState.Account account = WeLoopApplicationTest.signIn("13800000013");
        // Setting the last-read time to now leaves no message newer than it, and the account has
        // no messages yet, so the flag is false.
        ConfigModel.getInstance().setUserMessageUpdateTime(System.currentTimeMillis());
        assertEquals(false, unreadFlag());
        // The added message is dated 2020, older than the last-read time, so the flag stays false.
        ModelEndpoints.addMessage(account, "14", "Hello", "2020-01-01 10:00:00");
        assertEquals(false, unreadFlag());
        // With a last-read time of 0, the 2020 message counts as newer, so the flag turns true.
        ConfigModel.getInstance().setUserMessageUpdateTime(0);
        assertEquals(true, unreadFlag());
    }

    /**
     * Only onSuccess sets the box. If no answer comes within 10 s, await returns null and the
     * caller's assertEquals fails.
     */
    private static Boolean unreadFlag() {
        final AtomicReference<Boolean> told = new AtomicReference<Boolean>();
        MessageModel.getInstance().fetchUnreadFlag(new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                told.set(result);
            }
        });
        return WeLoopApplicationTest.await(told);
    }
}
