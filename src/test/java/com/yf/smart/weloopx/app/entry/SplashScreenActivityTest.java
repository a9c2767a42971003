/*
 * Runs the launcher intent twice in one test, first without a session and then after
 * MainActivityTest.signIn stores one. launch() checks that the launcher intent names
 * SplashScreenActivity, builds the splash screen, asserts that it finished, and takes the intent
 * it started off the queue. Because the intent is removed, the second call sees only its own
 * start.
 */
package com.yf.smart.weloopx.app.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.yf.smart.weloopx.module.login.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher: the login screen without a stored token, the main screen with one; it finishes either way. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private Intent launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), intent.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void opensLoginOrMainByTheStoredToken() {
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());

        MainActivityTest.signIn("13900000001", "Runner");
        Intent main = launch();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // With a session, MainActivity gets empty strings rather than absent extras for FROM and
        // WF_PATH, plus LOGIN_SUCCESS set to true.
        assertEquals("", main.getStringExtra("FROM"));
        assertEquals("", main.getStringExtra("WF_PATH"));
        assertTrue(main.getBooleanExtra("LOGIN_SUCCESS", false));
    }
}
