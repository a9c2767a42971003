/*
 * Holds the loading message until onCreateDialog builds the LoadingDialog, and later passes
 * setMessage changes to that dialog while it is showing. Subclasses with their own onCreateDialog
 * reuse getCallbackTarget to find who hears their results, and dismissDialog to close from any
 * thread.
 */
package com.yf.smart.weloopx.module.base.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.yf.smart.weloopx.module.sport.widget.LoadingDialog;

/**
 * Base of the app's dialog fragments. By itself it shows a progress dialog with a message; it
 * finds the object to report to (the parent fragment, else the activity) and closes itself safely
 * from any thread, also after the host saved its state.
 */
public class BaseDialogFragment extends DialogFragment {

    /**
     * Read only when onCreateDialog builds the LoadingDialog; later changes reach the dialog
     * through setMessage.
     */
    private String message = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new LoadingDialog(getActivity(), message);
    }

    /**
     * A nested dialog reports to the fragment that hosts it, a top-level one to its activity.
     */
    protected Object getCallbackTarget() {
        if (getParentFragment() != null) {
            return getParentFragment();
        }
        return getActivity();
    }

    /**
     * May be called before the dialog exists; the message is kept until it is built.
     */
    protected void setMessage(String message) {
        this.message = message;
        if (getDialog() instanceof LoadingDialog) {
            ((LoadingDialog) getDialog()).setMessage(message);
        }
    }

    protected void dismissDialog() {
        // Posting to the main looper lets worker threads call this. isAdded is checked when the
        // post runs, because the fragment may be gone by then. dismissAllowingStateLoss avoids the
        // exception a plain dismiss throws after onSaveInstanceState.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isAdded()) {
                dismissAllowingStateLoss();
            }
        });
    }
}
