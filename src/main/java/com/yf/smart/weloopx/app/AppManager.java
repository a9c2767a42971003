/*
 * Keeps one shared instance whose methods close a given screen or start MainActivity from the
 * device library's context, marking the start as following a successful login.
 */
package com.yf.smart.weloopx.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.yf.gattlib.core.DeviceManager;
import com.yf.smart.weloopx.app.entry.MainActivity;

/**
 * Moves between the app's top screens: finishes a screen and opens the main screen after a login.
 */
public final class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called when the main screen starts; there is nothing to set up yet.
     */
    public void init() {
    }

    public void finishActivity(Activity activity) {
        // Skips a null screen and one already finishing, so finish is never called twice on the
        // same screen.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Opens the main screen in a new task, as the launcher does for a signed-in user.
     */
    public void enterMain() {
        // The context comes from DeviceManager rather than an Activity, and starting an activity
        // from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        Context context = DeviceManager.getInstance().getContext();
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("FROM", "");
        intent.putExtra("LOGIN_SUCCESS", true);
        intent.putExtra("WF_PATH", "");
        context.startActivity(intent);
    }
}
