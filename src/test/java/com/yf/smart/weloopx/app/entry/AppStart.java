/*
 * Drives the app from its launcher intent the way a user starting it would, then reports where it
 * ends up. The stub server and the BtLink flag are set up before any screen is built. follow()
 * builds each activity the current one starts until one stays unfinished with nothing new queued.
 * start() may then fill in and submit the login form and call follow() again. collect() walks the
 * landing window, and any showing dialog, for visible texts, and the same decor views are drawn
 * into one bitmap that is written out as a PNG.
 */
package com.yf.smart.weloopx.app.entry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.yf.lib.bluetooth.link.BtLink;
import com.yf.smart.weloopx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubserver.ServerState;
import stubserver.VendorServer;

/**
 * The start command (README): starts the stub server and the stand-in watch, launches the
 * launcher activity from its intent, follows the screens it opens (with -Dstart.login=mobile:password
 * it signs that account in on the login screen first), then prints the screen it lands
 * on (activity and visible texts) and saves a PNG of it (-Dstart.png, default target/app-start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Done before the first activity is built, so every screen followed below finds the server
        // running and the link present.
        VendorServer.start();
        BtLink.getInstance().setPresent(true);
        // The package's own launcher intent, so the splash screen receives the same intent a
        // home-screen launch would give it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // follow() replaces the splash screen with whatever chain of screens it starts and returns
        // the last of them.
        Activity activity = follow(Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get());
        String login = System.getProperty("start.login");
        if (login != null) {
            // An account the server knows (with its profile filled in), entered on the login screen.
            String[] account = login.split(":", 2);
            // The split limit of 2 keeps colons inside the password: "139:a:b" gives mobile "139"
            // and password "a:b". A value with no colon fails here with an index error.
            ServerState.register(account[0], account[1], LocalDate.now().toString()).nickname = account[0];
            ((EditText) activity.findViewById(R.id.et_login_account)).setText(account[0]);
            ((EditText) activity.findViewById(R.id.etLoginPwd)).setText(account[1]);
            // The login answer arrives asynchronously, so the click alone starts nothing yet.
            activity.findViewById(R.id.button_login).performClick();
            // Advances looper time in 50 ms steps for up to 10 s of wall time. peek leaves the
            // started intent queued, so follow() can still take it.
            long deadline = System.currentTimeMillis() + 10000;
            while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null
                    && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            activity = follow(activity);
        }
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        // The latest dialog may belong to an earlier screen, so it is used only while it is still
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("[dialog]");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // When the decor view fills the 360×640 dp xhdpi screen of the qualifiers, the bitmap is
        // 720×1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Centres the dialog over the screen. For example, a 600×400 dialog on 720×1280 is
            // shifted by (60, 440) before it is drawn.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // A relative default path, resolved against the working directory of the test run.
        String png = System.getProperty("start.png", "target/app-start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png);
    }

    /** Runs the screens each one opens, waiting up to 10 s for the next; returns the last. */
    private static Activity follow(Activity activity) throws Exception {
        // The deadline is reset for each new screen, so every hop in a redirect chain gets its own
        // 10 s.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Lets the current screen run its posted work before checking what it started; get
            // removes the intent so it is handled once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // The started intent must name a component; its class is loaded by name and built
                // with that same intent, extras included.
                Class<?> screen = Class.forName(next.getComponent().getClassName());
                activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), next).setup().get();
                deadline = System.currentTimeMillis() + 10000;
            } else if (!activity.isFinishing()) {
                break;
            }
        }
        return activity;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden or off-screen views are skipped together with their whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Depth-first order. EditText is a TextView, so typed input is listed too, while empty
        // texts are not.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
