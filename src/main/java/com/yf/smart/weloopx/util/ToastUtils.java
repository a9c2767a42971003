/*
 * Shows a short toast from any calling thread: the message is resolved first, then a toast built
 * on the application context runs at once on the main thread or is queued to it.
 */
package com.yf.smart.weloopx.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Short toasts that may be asked for from any thread: they are shown on the main thread with the
 * application context, so they outlive the screen that asked for them.
 */
public class ToastUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void show(Context context, @StringRes int resId) {
        // The string is resolved through the caller's context before any thread switch, so the
        // context must be non-null here.
        show(context, context.getString(resId));
    }

    public static void show(Context context, final String message) {
        // Taking the application context means the posted runnable holds no reference to an
        // activity that may be destroyed before it runs.
        final Context appContext = context.getApplicationContext();
        Runnable action = () -> Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        // A main-thread caller gets its toast immediately instead of behind whatever is already
        // queued on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN_HANDLER.post(action);
        }
    }
}
