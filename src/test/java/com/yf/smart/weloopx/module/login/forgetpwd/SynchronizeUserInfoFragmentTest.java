/*
 * Drives the account-info form through Robolectric and checks what the Bluetooth link recorded.
 * Each test registers a fresh account, sets its token and sets whether the watch is present.
 * save() then fills in the form, clicks save and pumps the main looper until an activity start is
 * recorded. The present-watch test reads the last command the link received and compares its
 * payload with the spinners' selections, while the absent-watch test only checks which screen
 * opens.
 */
package com.yf.smart.weloopx.module.login.forgetpwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.yf.lib.bluetooth.link.BtLink;
import com.yf.lib.bluetooth.protocol.CommandType;
import com.yf.lib.bluetooth.protocol.entity.UserInfo;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.module.login.activity.RegisterAccountInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;

import stubserver.ServerState;
import stubserver.VendorServer;

/**
 * Saving the account-info form sends the user's body data and goal to the watch through the sync
 * dialog, then opens the main screen; with the watch absent the main screen still opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronizeUserInfoFragmentTest {
    /**
     * One link instance is shared by every test, so each test sets presence itself before saving.
     */
    private final BtLink watch = BtLink.getInstance();
    /**
     * Set by save() and read by selected(), so selected() only means anything after save() has
     * run.
     */
    private Activity form;

    @Before
    public void setUp() {
        VendorServer.start();
        // A number built from the clock gives each test its own account, and the access token
        // stored next is issued for that account.
        ServerState.Account account = ServerState.register("139" + System.nanoTime() % 100000000, "secret", LocalDate.now().toString());
        UserDataModel.getInstance().setToken(account.mobile);
        UserDataModel.getInstance().setAccessToken(ServerState.issueToken(account));
    }

    /** Fills in and saves the form opened from its intent; returns the screen it opens next. */
    private String save() {
        form = Robolectric.buildActivity(RegisterAccountInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterAccountInfoActivity.class)).setup().get();
        ((EditText) form.findViewById(R.id.et_nickname)).setText("Runner");
        ((RadioGroup) form.findViewById(R.id.rg_sex)).check(R.id.rb_female);
        form.findViewById(R.id.btn_save).performClick();
        // Saving finishes asynchronously, so the main looper is advanced 20 ms at a time until an
        // activity start is recorded or 10 s pass.
        long deadline = System.currentTimeMillis() + 10000;
        while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // getNextStartedActivity consumes the recorded start; after a timeout it returns null and
        // the chained call throws, which fails the test.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    private int selected(int id) {
        // The spinner items are Integers, so a selection compares directly with the UserInfo
        // getters.
        return (Integer) ((Spinner) form.findViewById(id)).getSelectedItem();
    }

    @Test
    public void savedInfoGoesToThePresentWatchThenTheMainScreenOpens() {
        watch.setPresent(true);
        assertEquals(MainActivity.class.getName(), save());
        // Each received entry holds the command type at index 0 and its payload at index 1; the
        // last entry is what saving sent.
        Object[] last = watch.getReceived().get(watch.getReceived().size() - 1);
        assertEquals(CommandType.sendUserInfo, last[0]);
        UserInfo info = (UserInfo) last[1];
        assertEquals(selected(R.id.sp_weight), info.getWeight());
        assertEquals(selected(R.id.sp_stature), info.getHeight());
        assertEquals(selected(R.id.sp_age), info.getAge());
        assertEquals(selected(R.id.sp_step), info.getGoal());
        // The female radio button must reach the watch as sex 1.
        assertEquals(1, info.getSex());
        assertTrue(form.isFinishing());
    }

    @Test
    public void withTheWatchAbsentTheMainScreenStillOpens() {
        watch.setPresent(false);
        assertEquals(MainActivity.class.getName(), save());
    }
}
