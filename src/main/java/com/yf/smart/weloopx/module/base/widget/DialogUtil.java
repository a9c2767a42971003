/*
 * Adds the fragment in a transaction committed with state loss allowed. A null or destroyed
 * manager makes it return, and the dialog is never shown.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.app.DialogFragment;
import android.app.FragmentManager;

/**
 * Shows a dialog fragment even after the host saved its state, when DialogFragment.show would
 * throw.
 */
public class DialogUtil {

    private DialogUtil() {
    }

    public static void show(DialogFragment dialog, FragmentManager fm, String tag) {
        if (fm == null || fm.isDestroyed()) {
            return;
        }
        fm.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
    }
}
