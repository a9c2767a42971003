/*
 * Packs the message, button texts, show flags and layout id into the fragment's arguments and adds
 * it through DialogUtil. onCreateDialog rebuilds the whole dialog from those arguments, so a
 * dialog the system re-creates shows the same content. Each button looks up the listener when
 * tapped, closes the dialog, then reports. onDismiss reports every close separately, so closing by
 * the back key gives onDialogDismissed without any onDialogResult.
 */
package com.yf.smart.weloopx.module.base.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.widget.DialogUtil;

/**
 * A message with a cancel and an OK button, in the layout the caller names (its views
 * rv_tv_msg, rv_tv_cancel and rv_tv_sure). A tap closes the dialog and reports
 * onDialogResult(tag, ok) to the parent fragment or else the activity, if it is a
 * ConfirmDialogListener; ok is true for the OK button.
 */
public class ConfirmDialog extends BaseDialogFragment {

    /**
     * The arguments are the only place these settings live, so they are restored along with the
     * fragment.
     */
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_CANCEL_TEXT = "cancel_text";
    private static final String KEY_OK_TEXT = "ok_text";
    private static final String KEY_LAYOUT = "layout";
    private static final String KEY_SHOW_OK = "show_ok";
    private static final String KEY_SHOW_CANCEL = "show_cancel";

    /**
     * Implemented by the parent fragment or the activity. The dialog finds it by its type, so
     * nothing needs to be registered.
     */
    public interface ConfirmDialogListener {
        void onDialogResult(String tag, boolean ok);

        /**
         * Called on every close, whatever caused it.
         */
        default void onDialogDismissed() {
        }
    }

    /**
     * A null button text keeps the layout's own text.
     */
    public static void show(FragmentManager fm, String tag, String msg, String cancelText, String okText,
                            @LayoutRes int layoutId) {
        // No show flags are set here, so onCreateDialog shows both buttons.
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, msg);
        args.putString(KEY_CANCEL_TEXT, cancelText);
        args.putString(KEY_OK_TEXT, okText);
        args.putInt(KEY_LAYOUT, layoutId);
        show(fm, tag, args);
    }

    public static void showConfirm(FragmentManager fm, String tag, String msg, String cancelText, String okText,
                                   @LayoutRes int layoutId) {
        show(fm, tag, msg, cancelText, okText, layoutId);
    }

    /**
     * A notice: only the buttons asked for are shown.
     */
    public static void showNotice(FragmentManager fm, String tag, String msg, @LayoutRes int layoutId,
                                  boolean showOk, boolean showCancel) {
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, msg);
        args.putInt(KEY_LAYOUT, layoutId);
        args.putBoolean(KEY_SHOW_OK, showOk);
        args.putBoolean(KEY_SHOW_CANCEL, showCancel);
        show(fm, tag, args);
    }

    /**
     * Uses the stock confirm_dialog layout.
     */
    public static void show(FragmentManager fm, String tag, String msg, boolean showOk, boolean showCancel) {
        showNotice(fm, tag, msg, R.layout.confirm_dialog, showOk, showCancel);
    }

    private static void show(FragmentManager fm, String tag, Bundle args) {
        // Settings go into the arguments rather than fields, so a re-created fragment gets them
        // back.
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setArguments(args);
        DialogUtil.show(dialog, fm, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Without a layout argument it falls back to confirm_dialog.
        dialog.setContentView(args.getInt(KEY_LAYOUT, R.layout.confirm_dialog));
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background lets the layout's own shape show instead of the
            // default frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // The dialog takes no title, so a layout's title view stays hidden.
        View title = dialog.findViewById(R.id.rv_tv_title);
        if (title != null) {
            title.setVisibility(View.GONE);
        }
        // Views are found by id and skipped when absent, so any layout works that uses these ids.
        TextView msg = dialog.findViewById(R.id.rv_tv_msg);
        if (msg != null) {
            msg.setText(args.getString(KEY_MESSAGE));
        }
        // Both show flags default to true, so the overloads that set none show both buttons.
        setUpButton(dialog.findViewById(R.id.rv_tv_sure), args.getString(KEY_OK_TEXT),
                args.getBoolean(KEY_SHOW_OK, true), true);
        setUpButton(dialog.findViewById(R.id.rv_tv_cancel), args.getString(KEY_CANCEL_TEXT),
                args.getBoolean(KEY_SHOW_CANCEL, true), false);
        return dialog;
    }

    /**
     * A hidden button gets no click listener. A null text leaves the layout's own text.
     */
    private void setUpButton(TextView button, String text, boolean visible, boolean ok) {
        if (button == null) {
            return;
        }
        if (!visible) {
            button.setVisibility(View.GONE);
            return;
        }
        if (text != null) {
            button.setText(text);
        }
        button.setOnClickListener(v -> {
            // Looked up at tap time rather than at creation, so a host that was re-created in the
            // meantime is the one found.
            ConfirmDialogListener listener = getListener();
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onDialogResult(getTag(), ok);
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ConfirmDialogListener listener = getListener();
        if (listener != null) {
            listener.onDialogDismissed();
        }
    }

    private ConfirmDialogListener getListener() {
        Object target = getCallbackTarget();
        // Any other target, null included, gives no listener, and the result goes unreported.
        return target instanceof ConfirmDialogListener ? (ConfirmDialogListener) target : null;
    }
}
