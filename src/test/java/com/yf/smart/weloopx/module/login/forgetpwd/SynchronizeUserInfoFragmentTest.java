package com.yf.smart.weloopx.module.login.forgetpwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.yf.lib.bluetooth.link.BtLink;
import com.yf.lib.bluetooth.protocol.CommandType;
import com.yf.lib.bluetooth.protocol.entity.UserInfo;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's body data and goal go to the watch from the sync dialog, which reports success,
 * timeout or failure to its host.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronizeUserInfoFragmentTest {
    /** A screen that shows the dialog and takes its result. */
    public static class HostActivity extends Activity implements SynchronizeUserInfoFragment.SyncCallback {
        final List<Integer> results = new ArrayList<>();

        @Override
        public void onSyncResult(int status) {
            results.add(status);
        }
    }

    private final BtLink watch = BtLink.getInstance();
    private HostActivity host;

    @Before
    public void setUp() {
        UserDataModel.getInstance().setAccessToken("token");
        UserAccountEntity account = new UserAccountEntity();
        account.setStepValue(9000);
        account.setStature(175);
        account.setWeight(70);
        account.setSex(1);
        account.setBirthday("1990-05-01");
        UserDataModel.getInstance().saveAccount(account);
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    private boolean show() {
        boolean shown = SynchronizeUserInfoFragment.showIfNeeded(host.getFragmentManager(), "syncing");
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    @Test
    public void sendsUserInfoAndReportsSuccess() {
        watch.setPresent(true);
        watch.setAnswering(true);
        assertTrue(show());

        Object[] last = watch.getReceived().get(watch.getReceived().size() - 1);
        assertEquals(CommandType.sendUserInfo, last[0]);
        UserInfo info = (UserInfo) last[1];
        assertEquals(70, info.getWeight());
        assertEquals(175, info.getHeight());
        assertEquals(9000, info.getGoal());
        assertEquals(1, info.getSex());
        assertTrue(info.getAge() > 30);
        assertEquals(9000, watch.getDay("2031-01-01").getGoal());
        assertEquals(0, (int) host.results.get(0));
        assertTrue(host.getFragmentManager().findFragmentByTag("synchronize user info") == null);
    }

    @Test
    public void reportsTimeoutAndFailure() {
        watch.setPresent(true);
        watch.setAnswering(false);
        assertTrue(show());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BtLink.COMMAND_TIMEOUT_MS));
        watch.setAnswering(true);
        watch.setPresent(false);
        assertTrue(show());
        assertEquals("[-2, -1]", host.results.toString());
    }

    @Test
    public void notShownWithoutBodyData() {
        UserAccountEntity account = new UserAccountEntity();
        account.setStepValue(9000);
        UserDataModel.getInstance().saveAccount(account);
        assertFalse(show());
    }
}
