/*
 * Exercises the account-info form and the main screen's fourth tab end to end against the stub
 * server. setUp registers an account dated three days back and leaves the session as registration
 * would. Each test then drives activities through Robolectric, pumping the main looper with idle()
 * until a condition holds. Results are checked on both sides: in the fields of
 * ServerState.Account, and in the app's UserDataModel and CameraSettings singletons. One test
 * swaps a server endpoint and puts the normal handlers back in a finally block, so later tests see
 * them.
 */
package com.yf.smart.weloopx.module.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.yf.lib.util.TimeUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.CameraSettings;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.entity.RegisterDateEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.core.model.net.result.UserDataResult;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;
import com.yf.smart.weloopx.module.login.activity.RegisterAccountInfoActivity;
import com.yf.smart.weloopx.module.personal.qq.activity.QqSportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.AccountInfoEndpoints;
import stubserver.ServerState;
import stubserver.VendorServer;

/** The account form from registration and the main screen's fourth tab, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalTabTest {
    private ServerState.Account account;

    @Before
    public void setUp() {
        VendorServer.start();
        account = ServerState.register("139" + System.nanoTime() % 100000000, "secret", LocalDate.now().minusDays(3).toString());
        // A session as registration leaves it: the user key and the token, no profile yet.
        UserDataModel.getInstance().setToken(account.mobile);
        // Gson parses this single-quoted text because fromJson on a string reads leniently; the
        // result carries only the access token and the mobile.
        UserDataModel.getInstance().saveUserData(new Gson().fromJson("{accessToken: '" + ServerState.issueToken(account)
                + "', mobile: '" + account.mobile + "'}", UserDataResult.class));
        // With a condition that never holds, this simply runs the looper for the full 100 ms, so
        // work posted by saveUserData can finish first.
        idle(() -> false, 100);
    }

    /**
     * Advances the main looper in 20 ms steps until the condition holds or ms pass; the do-while
     * always takes at least one step, even when the condition already holds.
     */
    private static void idle(BooleanSupplier until, long ms) {
        long deadline = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (!until.getAsBoolean() && System.currentTimeMillis() < deadline);
    }

    private static Intent awaitStarted() {
        // Waits up to 10 s. getNextStartedActivity then removes the start, so a later call sees
        // only later starts; it returns null if no start came.
        idle(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static RegisterAccountInfoActivity form() {
        return Robolectric.buildActivity(RegisterAccountInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterAccountInfoActivity.class)).setup().get();
    }

    private static void save(Activity form, String nickname) {
        ((EditText) form.findViewById(R.id.et_nickname)).setText(nickname);
        form.findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void registrationFormUploadsTheProfileWithAPhotoAndOpensTheDeviceTab() throws Exception {
        // A stored entry for today with 6000 steps, whose goal the save below must set. The happen
        // date is in seconds, taken from the millisecond start of today.
        DailyGainEntity today = new DailyGainEntity();
        today.setHappenDate(TimeUtils.getTodayRange()[0] / 1000);
        today.setStepCount(6000);
        CameraSettings.getInstance().saveDailyGain(today);
        RegisterAccountInfoActivity form = form();
        // The stature spinner starts at 170 before anything is chosen, and that default is what
        // the server must receive.
        assertEquals(170, ((Spinner) form.findViewById(R.id.sp_stature)).getSelectedItem());
        // The avatar from the camera: its picture comes back as the result's "data".
        form.findViewById(R.id.iv_avatar).performClick();
        // Tapping the avatar shows a chooser; item 1 starts an activity for result, which stands
        // here for the camera.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choice.getListView()).performItemClick(1);
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Under native graphics the bitmap holds real pixels, so the JPEG written from it has real
        // bytes to compare.
        photo.eraseColor(0xFF1E9E6B);
        // The picture arrives as the "data" extra of a successful result, the way a camera
        // thumbnail does.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        ((Spinner) form.findViewById(R.id.sp_step)).setSelection(9);
        ((Spinner) form.findViewById(R.id.sp_age)).setSelection(20);
        // Step position 9 must become a goal of 10000, and age position 20 an age of 25, so the
        // birthday sent is only the current year minus 25.
        save(form, "Runner_1");

        Intent main = awaitStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // This extra tells the main screen that it was opened from this form.
        assertTrue(main.getBooleanExtra("key_from_register_account_info_activity", false));
        assertEquals("Runner_1", account.nickname);
        assertEquals(170, account.stature);
        assertEquals(10000, account.stepGoal);
        assertEquals(String.valueOf(LocalDate.now().getYear() - 25), account.birthday);
        // The new goal also reaches today's entry, which was saved before the form opened.
        assertEquals(10000, CameraSettings.getInstance().getDailyGain(TimeUtils.getTodayRange()[0]).getGoal());
        assertEquals(60, UserDataModel.getInstance().getStandardRate().getRateByTimestampMs(System.currentTimeMillis()));
        // The round avatar was uploaded as a file, and is served where the user now points.
        assertEquals(account.headPicUrl, UserDataModel.getInstance().getAvatarUrl());
        // The form wrote the round avatar to temp.jpg in the external cache, and those exact bytes
        // must be what the server serves at the new head picture URL.
        byte[] uploaded = Files.readAllBytes(form.getExternalCacheDir().toPath().resolve("temp.jpg"));
        try (InputStream served = new URL(account.headPicUrl).openStream()) {
            assertArrayEquals(uploaded, readAll(served));
        }
    }

    /**
     * Copies the stream in 4 KB chunks until read reports the end.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void anInvalidNicknameOfflineOrAServerErrorUploadsNothing() {
        // One form instance goes through three failing saves, and none of them may change the
        // account or start an activity.
        RegisterAccountInfoActivity form = form();
        // The space and the exclamation mark fail the local check, so the toast shows at once
        // without pumping the looper.
        save(form, "Run ner!");
        assertEquals("A nickname is made of letters, digits and _ only", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the save stops before sending any request; the saved network info
        // is put back right after.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        save(form, "Runner");
        assertEquals("The network is unavailable", ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        VendorServer server = VendorServer.start();
        // This endpoint now answers with error 3001 and the message that the form must toast.
        server.on("userAction!accountInfo.do", request -> VendorServer.fail(3001, "nickname taken"));
        try {
            save(form, "Runner");
            // The server's error comes back asynchronously, so the looper is pumped until its
            // message is toasted.
            idle(() -> "nickname taken".equals(ShadowToast.getTextOfLatestToast()), 10000);
            assertEquals("nickname taken", ShadowToast.getTextOfLatestToast());
        } finally {
            // Registering the normal account-info handlers again keeps the failing handler from
            // reaching other tests.
            AccountInfoEndpoints.register(server);
        }
        assertNull(account.nickname);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void fourthTabShowsTheUserOpensItsScreensAndLogsOut() {
        // The nickname is set both on the server account and in the local model, so both sides
        // agree before the tab loads.
        account.nickname = "Runner";
        UserDataModel.getInstance().setNickname("Runner");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        ((ViewPager) main.findViewById(R.id.contentPanel)).setCurrentItem(3);
        idle(() -> main.findViewById(R.id.tv_nickname) != null, 1000);
        // Drops the starts made while the main screen set up, so awaitStarted sees only those
        // caused by the clicks below.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertEquals("Runner", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals(account.mobile, ((TextView) main.findViewById(R.id.tv_phone)).getText().toString());

        main.findViewById(R.id.tv_account_info).performClick();
        assertEquals(RegisterAccountInfoActivity.class.getName(), awaitStarted().getComponent().getClassName());
        main.findViewById(R.id.tv_qq_health).performClick();
        Intent qq = awaitStarted();
        // The same intent builds the screen twice: without is_out_of_date the out-of-date tip is
        // hidden, and with it set to true the tip shows. putExtra changes qq in place.
        assertEquals(View.GONE, Robolectric.buildActivity(QqSportActivity.class, qq).setup().get()
                .findViewById(R.id.tv_out_of_date).getVisibility());
        assertEquals(View.VISIBLE, Robolectric.buildActivity(QqSportActivity.class, qq.putExtra("is_out_of_date", true))
                .setup().get().findViewById(R.id.tv_out_of_date).getVisibility());

        // Read before logout, so the server can be asked afterwards whether the token still
        // exists.
        String token = UserDataModel.getInstance().getAccessToken();
        main.findViewById(R.id.btn_logout).performClick();
        Intent login = awaitStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is started with the clear-task flag, so back cannot return to the main
        // screen.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(ServerState.byToken(token));
        assertTrue(UserDataModel.getInstance().isLoggedIn());
    }

    @Test
    public void theRegistrationDateIsFetchedAndKept() {
        // The anonymous callback can only write into an effectively final holder; only onSuccess
        // is overridden.
        AtomicReference<RegisterDateEntity> answer = new AtomicReference<>();
        UserDataModel.getInstance().fetchRegisterDate(new ResultCallback<RegisterDateEntity>() {
            @Override
            public void onSuccess(RegisterDateEntity result) {
                answer.set(result);
            }
        });
        // The callback comes after a network round trip, so the looper runs until it fires or 10 s
        // pass.
        idle(() -> answer.get() != null, 10000);
        assertEquals(account.regDate, answer.get().getRegDate());
        // Besides reaching the callback, the fetched date is kept in the model's user reader.
        assertEquals(account.regDate, UserDataModel.getInstance().getUserReader().getRegDate());
    }
}
