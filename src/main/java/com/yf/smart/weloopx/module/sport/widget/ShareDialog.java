/*
 * Wraps an activity and a listener. Each call to build creates a new dialog anchored to the bottom
 * and wires its four buttons, three of them through choice so the dialog is dismissed before the
 * listener method runs. build does not show the dialog; the caller does.
 */
package com.yf.smart.weloopx.module.sport.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.yf.smart.weloopx.R;

/**
 * The bottom sheet of the detail screen's share button: save the picture, share it to the WeChat
 * timeline or to a friend, or cancel. Each choice closes the dialog first.
 */
public class ShareDialog {

    public interface ShareListener {
        void onShareToTimeline();

        void onShareToFriend();

        void onSaveImage();
    }

    private final Activity activity;
    private final ShareListener listener;

    private ShareDialog(Activity activity, ShareListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static ShareDialog with(Activity activity, ShareListener listener) {
        return new ShareDialog(activity, listener);
    }

    public Dialog build() {
        final Dialog dialog = new Dialog(activity);
        // The title feature has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full screen width, as tall as its content, pinned to the bottom edge.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.findViewById(R.id.btnShareTimeline).setOnClickListener(choice(dialog, () -> listener.onShareToTimeline()));
        dialog.findViewById(R.id.btnShareFriend).setOnClickListener(choice(dialog, () -> listener.onShareToFriend()));
        dialog.findViewById(R.id.btnSaveImage).setOnClickListener(choice(dialog, () -> listener.onSaveImage()));
        // Cancel only closes the dialog; the listener hears nothing.
        dialog.findViewById(R.id.btnShareCancel).setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }

    /**
     * Dismissing first means the listener's work, such as opening another screen, starts with the
     * sheet already closing.
     */
    private static View.OnClickListener choice(final Dialog dialog, final Runnable action) {
        return v -> {
            dialog.dismiss();
            action.run();
        };
    }
}
