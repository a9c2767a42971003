/*
 * Starts the app as the manifest does and checks what the Application sets up: its context, the
 * config and API base, the gattlib preferences, the seeded dynamic config, and a ridingConnTimeout
 * fetched from the stub server. It also shares the await and signIn helpers used by the other app
 * tests. signIn registers an account on the stub server and saves a login answer through
 * UserDataModel. The later tests re-run UserDataModel.init to imitate a restart, and check that
 * the session, the profile and the per-day standard rates were persisted and that user changes are
 * reported.
 */
package com.yf.smart.weloopx.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.yf.gattlib.core.DeviceManager;
import com.yf.smart.weloopx.app.config.AppConfig;
import com.yf.smart.weloopx.app.config.VendorServerConfig;
import com.yf.smart.weloopx.core.model.ConfigModel;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.entity.device.StandardRateEntity;
import com.yf.smart.weloopx.core.model.impl.UserChangeListener;
import com.yf.smart.weloopx.core.model.net.request.ApiUrls;
import com.yf.smart.weloopx.core.model.net.result.UserDataResult;
import com.yf.smart.weloopx.core.model.net.result.UserProfileResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.ModelEndpoints;
import stubserver.ServerState;
import stubserver.SyncEndpoints;
import stubserver.VendorServer;

/** App start: the Application from the manifest sets everything up, and the user model keeps the session. */
@RunWith(RobolectricTestRunner.class)
public class WeLoopApplicationTest {

    /** Runs the main looper until the condition holds (at most 10 s). */
    static void await(BooleanSupplier condition) {
        // The deadline uses wall-clock time, and on timeout the method returns quietly, leaving
        // the caller's own assertions to fail.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // idleFor advances the shadow main looper's clock by 20 ms and runs whatever has come
            // due, so delayed main-thread work progresses too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Yielding gives background threads, such as those serving stub server requests, a
            // chance to post their results.
            Thread.yield();
        }
    }

    static <T> T await(AtomicReference<T> box) {
        // A box that is still empty at the deadline makes this return null.
        await(() -> box.get() != null);
        return box.get();
    }

    /** A session as a login leaves it: the user key, then the server's answer (token, registration day). */
    static ServerState.Account signIn(String mobile) {
        // The registration date is set two days back, which is why the standard-rate fetch covers
        // three days.
        ServerState.Account account = ServerState.register(mobile, "secret", LocalDate.now().minusDays(2).toString());
        JsonObject answer = new JsonObject();
        // The token is issued by the stub server, so it is accepted until it is revoked.
        answer.addProperty("accessToken", ServerState.issueToken(account));
        answer.addProperty("regDate", account.regDate);
        // setToken receives the mobile number, which getRefreshToken reports later.
        UserDataModel.getInstance().setToken(mobile);
        // Parsing the JSON with Gson gives the same UserDataResult that a real login answer would
        // produce.
        UserDataModel.getInstance().saveUserData(new Gson().fromJson(answer, UserDataResult.class));
        return account;
    }

    @Test
    public void theManifestsApplicationStartsEveryPart() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof WeLoopApplication);
        // getAppContext must return the very Application the manifest created.
        assertEquals(app, WeLoopApplication.getAppContext());
        assertTrue(AppConfig.getInstance() instanceof VendorServerConfig);
        assertTrue(ApiUrls.getPrimaryUriBuilder().toString().startsWith("http://band.vendor.example/app"));
        DeviceManager.getInstance().getPreferences().putLong("probe", 7);
        // DeviceManager's preferences are the "gattlib_device" shared preferences, and the value
        // written is readable at once through the Application.
        assertEquals(7, app.getSharedPreferences("gattlib_device", 0).getLong("probe", 0));
        // isLoggedIn is true before any session exists.
        assertTrue(UserDataModel.getInstance().isLoggedIn());
        // The dynamic configuration is seeded from the asset, then fetched from the server when due.
        assertTrue(new File(app.getFilesDir(), "app_dynamic_config.cfg").isFile());
        VendorServer.start();
        // From here on the stub server serves ridingConnTimeout = 90.
        ModelEndpoints.putConfig("ridingConnTimeout", 90);
        try {
            // the Application's own start-up load may land after this fetch; then the fetch runs again
            for (int attempt = 0; attempt < 3 && ConfigModel.getInstance().getRidingConnTimeout() != 90; attempt++) {
                // Zeroing the last-update time makes a config fetch due again on the next init.
                DeviceManager.getInstance().getPreferences().putLong("KEY_LAST_UPDATE_CONFIG_TIME", 0);
                ConfigModel.getInstance().init(app);
                await(() -> ConfigModel.getInstance().getRidingConnTimeout() == 90);
            }
            assertEquals(90, ConfigModel.getInstance().getRidingConnTimeout());
        } finally {
            // The stub's state outlives this test, so its value is set back to 60 even if an
            // assertion fails.
            ModelEndpoints.putConfig("ridingConnTimeout", 60);
        }
    }

    @Test
    public void theSessionOutlivesARestartAndAUserChangeIsTold() {
        VendorServer.start();
        final List<String> changes = new ArrayList<String>();
        // The listener is installed before signIn so it can report the change that signIn causes.
        UserDataModel.getInstance().setDataListener(new UserChangeListener() {
            @Override
            public void onUserChanged(String oldUserId) {
                // Each report pairs the old user id with the token held when the callback runs.
                changes.add(oldUserId + "->" + UserDataModel.getInstance().getAccessToken());
            }
        });
        ServerState.Account account = signIn("13800000001");
        // The profile is changed only on the server; fetchUserData has to bring the nickname and
        // height into the local user.
        account.nickname = "Runner";
        account.stature = 175;
        final AtomicReference<Object> profile = new AtomicReference<Object>();
        UserDataModel.getInstance().fetchUserData(new ResultCallback<UserProfileResult>() {
            @Override
            public void onSuccess(UserProfileResult result) {
                profile.set(result);
            }
        });
        assertTrue(await(profile) instanceof UserProfileResult);
        String token = UserDataModel.getInstance().getAccessToken();
        // Told once, after the login has stored its token.
        assertEquals("[null->" + token + "]", changes.toString());

        // Running init again imitates a restart, so everything below is read back from storage.
        UserDataModel.getInstance().init(RuntimeEnvironment.getApplication());
        // With a stored session, isLoggedIn reports false.
        assertFalse(UserDataModel.getInstance().isLoggedIn());
        assertEquals(token, UserDataModel.getInstance().getAccessToken());
        assertEquals("13800000001", UserDataModel.getInstance().getRefreshToken());
        assertEquals("Runner", UserDataModel.getInstance().getUserReader().getNickname());
        assertEquals(175, UserDataModel.getInstance().getUserHeight());
        assertEquals(account.regDate, UserDataModel.getInstance().getUserReader().getRegDate());

        UserDataModel.getInstance().clearUserData();
        // Idling the main looper lets the change report and any posted clean-up run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UserDataModel.getInstance().isLoggedIn());
        assertNull(UserDataModel.getInstance().getRefreshToken());
        // Clearing reports the old id, the mobile number, with a now-null token.
        assertEquals("[null->" + token + ", 13800000001->null]", changes.toString());
    }

    @Test
    public void standardRatesAreFetchedMergedKeptAndSyncedOncePerDay() {
        VendorServer.start();
        ServerState.Account account = signIn("13800000002");
        SyncEndpoints.Day yesterday = new SyncEndpoints.Day();
        yesterday.stepCount = 6000;
        yesterday.goal = 8000;
        // Yesterday's 6000 steps against a goal of 8000 give a rate of 6000 / 8000 = 75.
        SyncEndpoints.days(account).put(LocalDate.now().minusDays(1).toString(), yesterday);
        // What the user had before: today's rate only.
        StandardRateEntity local = UserDataModel.getInstance().getStandardRate();
        // Element 0 of getTodayRange is the start of today in ms, while the entity's end timestamp
        // is in seconds, hence the division by 1000.
        long todayMs = com.yf.lib.util.TimeUtils.getTodayRange()[0];
        StandardRateEntity today = new StandardRateEntity();
        today.setStandardRate(new int[]{40});
        today.setEndTimestamp(todayMs / 1000);
        local.add(today);
        assertFalse(UserDataModel.getInstance().getStandardRateDao().isSynced());

        final AtomicReference<StandardRateEntity> fetched = new AtomicReference<StandardRateEntity>();
        // The timestamp is one second into today, so today is the last of the days requested.
        UserDataModel.getInstance().fetchStandardRate(todayMs + 1000, new ResultCallback<StandardRateEntity>() {
            @Override
            public void onSuccess(StandardRateEntity result) {
                fetched.set(result);
            }
        });
        // Registered two days ago: three days, the server has only yesterday's.
        assertArrayEquals(new int[]{0, 75, 0}, await(fetched).getStandardRate());
        assertTrue(UserDataModel.getInstance().getStandardRateDao().isSynced());

        UserDataModel.getInstance().init(RuntimeEnvironment.getApplication());
        StandardRateEntity kept = UserDataModel.getInstance().getStandardRate();
        // Twelve hours before the start of today falls on yesterday, so the rate is 75; five days
        // back is before registration, so it is 0.
        assertEquals(75, kept.getRateByTimestampMs(todayMs - 12 * 3600 * 1000L));
        assertEquals(0, kept.getRateByTimestampMs(todayMs - 5 * 86400 * 1000L));
    }
}
